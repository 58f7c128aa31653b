/*
 * Decodes incoming protocol messages into zero to six typed values and passes them to listeners.
 * Each reader is bound to one MessageType, which getSource reports. Its read method wraps the
 * message payload in a single InputReader, and the codecs consume that reader one after another,
 * so the codec order must match the payload's field order. Decoded values go to fire, which is
 * inherited from a signal or channel base class whose arity matches the reader. If decoding throws
 * IOException, a warning is logged and nothing is fired; in the multi-value readers, a codec that
 * returns false still leads to a fire with partly filled values.
 */
package com.lantarex.android.net.protocol;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinMessage;
import com.lantarex.android.net.ThinProtocol.MessageType;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.io.InputReader;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.signal.BlobChannel;
import com.lantarex.android.util.signal.KeyValueChannel;
import com.lantarex.android.util.signal.RangeChannel;
import com.lantarex.android.util.signal.SingleKeyChannel;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.SixValueChannel;
import com.lantarex.android.util.signal.ValueNotifier;

import java.io.IOException;

/**
 * Groups the reader variants; the nested classes are package-private, so only code in this package
 * can create or extend them.
 */
public class Readers {
   /**
    * Contract shared by every reader here: the source says which message it handles, and read
    * consumes one message of that type.
    */
   public interface Reader {
      /**
       * In each class here this returns the source field set by the constructor.
       */
      MessageType getSource();
      void read(ThinMessage message);
   }

   /**
    * Reader for messages that carry no values: the payload is never opened, and the message's
    * arrival alone is signalled.
    */
   static class NoValueReader extends Signal implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected String tag;

      public NoValueReader(AbstractThinClient cntxt, MessageType source) {
         context = cntxt;
         this.source = source;
         // Taken from the runtime class, so a subclass logs under its own simple name rather than
         // under the name of this class.
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
         if (shouldLog()) BlogLogger.debug(tag, "Reading " + source);
         // Fires with no arguments, after the optional debug line.
         fire();
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      /**
       * Gates only the debug trace; a subclass can override it to return false without changing
       * whether the reader fires.
       */
      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Abstract, so each single-value message needs a subclass, which supplies the message type and
    * the codec through this constructor.
    */
   abstract static class SingleValueReader<Value1> extends ValueNotifier<Value1> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected String tag;

      public SingleValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type) {
         context = cntxt;
         this.source = source;
         this.reader1 = type;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        // A new InputReader for each message, consumed by the codec below.
        InputReader reader = new InputReader(message.getPayload());
        // Holder filled by the codec; a fresh one per call keeps a value from one message out of
        // the next.
        ValueHolder<Value1> val1 = new ValueHolder();

        try {
           // The codec's boolean result is ignored here, so unlike the multi-value readers there
           // is no partial marker, and the value is fired whatever the codec returned.
           reader1.read(reader, context, val1);
           // describe runs only when shouldLog is true, so with logging off the description costs
           // nothing.
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + source + " -----[[ " + reader1.describe(val1.get()) + " ]]-----");
           // Reached only if the codec did not throw.
           fire(val1.get());
          }
         catch (IOException e) {
           // Logged whatever shouldLog returns, and fire is skipped, so listeners see nothing for
           // a payload that failed to decode.
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      /**
       * Controls only the debug line in read; failure warnings are unaffected.
       */
      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Two-value reader; its payload is read as value 1, then value 2, from the same stream.
    */
   static class TwoValueReader<Value1, Value2> extends SingleKeyChannel<Value1, Value2> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected ThinCodecs.Codec<Value2> reader2;
      protected String tag;

      public TwoValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type1, ThinCodecs.Codec<Value2> type2) {
         context = cntxt;
         this.source = source;
         this.reader1 = type1;
         this.reader2 = type2;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        InputReader reader = new InputReader(message.getPayload());
        ValueHolder<Value1> val1 = new ValueHolder();
        ValueHolder<Value2> val2 = new ValueHolder();

        try {
           // The && chain short-circuits: once a codec returns false, later codecs are not called
           // and their holders stay as created. Example: if reader1 returns false, reader2.read
           // never runs, success is false, and the log line reads "Reading partial " followed by
           // the source.
           boolean success = reader1.read(reader, context, val1) && reader2.read(reader, context, val2);
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + (success ? "" : "partial ") + source + " -----[[ " + reader1.describe(val1.get()) + ", " + reader2.describe(val2.get()) + " ]]-----");
           // Fires even when success is false, so listeners must cope with values the codecs left
           // unset.
           fire(val1.get(), val2.get());
          }
         catch (IOException e) {
           // Any IOException from either codec ends up here, and the values decoded so far are
           // dropped.
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Same pattern with three codecs, fired through the KeyValueChannel base.
    */
   static class ThreeValueReader<Value1, Value2, Value3> extends KeyValueChannel<Value1, Value2, Value3> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected ThinCodecs.Codec<Value2> reader2;
      protected ThinCodecs.Codec<Value3> reader3;
      protected String tag;

      public ThreeValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type1, ThinCodecs.Codec<Value2> type2, ThinCodecs.Codec<Value3> type3) {
         context = cntxt;
         this.source = source;
         this.reader1 = type1;
         this.reader2 = type2;
         this.reader3 = type3;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        InputReader reader = new InputReader(message.getPayload());
        ValueHolder<Value1> val1 = new ValueHolder();
        ValueHolder<Value2> val2 = new ValueHolder();
        ValueHolder<Value3> val3 = new ValueHolder();

        try {
           // Codecs run in argument order on the shared stream; a codec returning false stops the
           // rest, as in TwoValueReader.
           boolean success = reader1.read(reader, context, val1) && reader2.read(reader, context, val2) && reader3.read(reader, context, val3);
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + (success ? "" : "partial ") + source + " -----[[ " + reader1.describe(val1.get()) + ", " + reader2.describe(val2.get()) + ", " + reader3.describe(val3.get()) + " ]]-----");
           // Fires all three holders whether or not success is true.
           fire(val1.get(), val2.get(), val3.get());
          }
         catch (IOException e) {
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      /**
       * Overriding this to return false silences the per-message debug line only.
       */
      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Four-codec version built on BlobChannel; the order of the constructor's codec arguments fixes
    * the order in which fields are read.
    */
   static class FourValueReader<Value1, Value2, Value3, Value4> extends BlobChannel<Value1, Value2, Value3, Value4> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected ThinCodecs.Codec<Value2> reader2;
      protected ThinCodecs.Codec<Value3> reader3;
      protected ThinCodecs.Codec<Value4> reader4;
      protected String tag;

      public FourValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type1, ThinCodecs.Codec<Value2> type2, ThinCodecs.Codec<Value3> type3, ThinCodecs.Codec<Value4> type4) {
         context = cntxt;
         this.source = source;
         this.reader1 = type1;
         this.reader2 = type2;
         this.reader3 = type3;
         this.reader4 = type4;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        InputReader reader = new InputReader(message.getPayload());
        ValueHolder<Value1> val1 = new ValueHolder();
        ValueHolder<Value2> val2 = new ValueHolder();
        ValueHolder<Value3> val3 = new ValueHolder();
        ValueHolder<Value4> val4 = new ValueHolder();

        try {
           // Same short-circuit chain: for example, if reader3 returns false, reader4 is skipped
           // and val4 keeps its initial content.
           boolean success = reader1.read(reader, context, val1) && reader2.read(reader, context, val2) && reader3.read(reader, context, val3) && reader4.read(reader, context, val4);
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + (success ? "" : "partial ") + source + " -----[[ "
                                                  + reader1.describe(val1.get()) + ", " + reader2.describe(val2.get()) + ", " + reader3.describe(val3.get()) + ", " + reader4.describe(val4.get())
                                                      + " ]]-----");
           // fire is called either way; only the log line marks a partial read.
           fire(val1.get(), val2.get(), val3.get(), val4.get());
          }
         catch (IOException e) {
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Five-codec version built on RangeChannel.
    */
   static class FiveValueReader<Value1, Value2, Value3, Value4, Value5> extends RangeChannel<Value1, Value2, Value3, Value4, Value5> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected ThinCodecs.Codec<Value2> reader2;
      protected ThinCodecs.Codec<Value3> reader3;
      protected ThinCodecs.Codec<Value4> reader4;
      protected ThinCodecs.Codec<Value5> reader5;
      protected String tag;

      public FiveValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type1, ThinCodecs.Codec<Value2> type2, ThinCodecs.Codec<Value3> type3, ThinCodecs.Codec<Value4> type4, ThinCodecs.Codec<Value5> type5) {
         context = cntxt;
         this.source = source;
         this.reader1 = type1;
         this.reader2 = type2;
         this.reader3 = type3;
         this.reader4 = type4;
         this.reader5 = type5;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        InputReader reader = new InputReader(message.getPayload());
        ValueHolder<Value1> val1 = new ValueHolder();
        ValueHolder<Value2> val2 = new ValueHolder();
        ValueHolder<Value3> val3 = new ValueHolder();
        ValueHolder<Value4> val4 = new ValueHolder();
        ValueHolder<Value5> val5 = new ValueHolder();

        try {
           // An IOException from any of the five codecs aborts the whole message and discards the
           // values already decoded.
           boolean success = reader1.read(reader, context, val1) && reader2.read(reader, context, val2) && reader3.read(reader, context, val3) && reader4.read(reader, context, val4) && reader5.read(reader, context, val5);
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + (success ? "" : "partial ") + source + " -----[[ "
                                                  + reader1.describe(val1.get()) + ", " + reader2.describe(val2.get()) + ", " + reader3.describe(val3.get()) + ", " + reader4.describe(val4.get()) + ", " + reader5.describe(val5.get())
                                                      + " ]]-----");
           // Values reach fire in the same order as the codecs that produced them.
           fire(val1.get(), val2.get(), val3.get(), val4.get(), val5.get());
          }
         catch (IOException e) {
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      protected boolean shouldLog() {
         return true;
      }
   }

   /**
    * Six-codec version on SixValueChannel, the largest arity here; a message with more fields
    * needs a new class of the same shape.
    */
   static class SixValueReader<Value1, Value2, Value3, Value4, Value5, Value6> extends SixValueChannel<Value1, Value2, Value3, Value4, Value5, Value6> implements Reader {
      protected AbstractThinClient context;
      protected MessageType source;
      protected ThinCodecs.Codec<Value1> reader1;
      protected ThinCodecs.Codec<Value2> reader2;
      protected ThinCodecs.Codec<Value3> reader3;
      protected ThinCodecs.Codec<Value4> reader4;
      protected ThinCodecs.Codec<Value5> reader5;
      protected ThinCodecs.Codec<Value6> reader6;
      protected String tag;

      public SixValueReader(AbstractThinClient cntxt, MessageType source, ThinCodecs.Codec<Value1> type1, ThinCodecs.Codec<Value2> type2, ThinCodecs.Codec<Value3> type3, ThinCodecs.Codec<Value4> type4, ThinCodecs.Codec<Value5> type5, ThinCodecs.Codec<Value6> type6) {
         context = cntxt;
         this.source = source;
         this.reader1 = type1;
         this.reader2 = type2;
         this.reader3 = type3;
         this.reader4 = type4;
         this.reader5 = type5;
         this.reader6 = type6;
         tag = getClass().getSimpleName();
      }

      @Override
      public void read(ThinMessage message) {
        InputReader reader = new InputReader(message.getPayload());
        ValueHolder<Value1> val1 = new ValueHolder();
        ValueHolder<Value2> val2 = new ValueHolder();
        ValueHolder<Value3> val3 = new ValueHolder();
        ValueHolder<Value4> val4 = new ValueHolder();
        ValueHolder<Value5> val5 = new ValueHolder();
        ValueHolder<Value6> val6 = new ValueHolder();

        try {
           // The same ordered, short-circuit chain runs across six codecs over one InputReader, so
           // a false result from reader2 leaves val3 through val6 untouched.
           boolean success = reader1.read(reader, context, val1) && reader2.read(reader, context, val2) && reader3.read(reader, context, val3) && reader4.read(reader, context, val4) && reader5.read(reader, context, val5) && reader6.read(reader, context, val6);
           if (shouldLog()) BlogLogger.debug(tag, "Reading " + (success ? "" : "partial ") + source + " -----[[ "
                                                  + reader1.describe(val1.get()) + ", " + reader2.describe(val2.get()) + ", " + reader3.describe(val3.get()) + ", " + reader4.describe(val4.get()) + ", " + reader5.describe(val5.get()) + ", " + reader6.describe(val6.get())
                                                      + " ]]-----");
           // Fired even after a partial read, with all six holders.
           fire(val1.get(), val2.get(), val3.get(), val4.get(), val5.get(), val6.get());
          }
         catch (IOException e) {
           BlogLogger.warn(tag, "Reading " + source + " FAILED");
           BlogLogger.warnStackTrace(tag, e);
          }
      }

      @Override
      public MessageType getSource() {
         return source;
      }

      /**
       * Returning false here silences only the debug line; failure warnings still print.
       */
      protected boolean shouldLog() {
         return true;
      }
   }
}
