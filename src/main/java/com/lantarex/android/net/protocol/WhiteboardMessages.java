/*
 * Declares the whiteboard messages, each binding one ThinProtocol message type to a fixed sequence
 * of shared codecs from ThinCodecs that makes up its payload. The classes add no logic of their
 * own. The Readers base class each one extends matches how many fields it carries, from none to
 * six. Every constructor hands the client and the codecs straight to that base class, in the order
 * written.
 */
package com.lantarex.android.net.protocol;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinProtocol;
import com.lantarex.android.util.ByteArray;

public class WhiteboardMessages extends ThinCodecs
{
   /**
    * Payload is a single atom, carried as raw bytes in a ByteArray.
    */
   public static class BeginStrokeMessage extends Readers.SingleValueReader<ByteArray>
   {
      public BeginStrokeMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardBeginStroke,
            ThinCodecs.atomCodec
         );
      }
   }

   public static class BeginToolingMessage extends Readers.SingleValueReader<ByteArray>
   {
      public BeginToolingMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardBeginTooling,
            ThinCodecs.atomCodec
         );
      }
   }

   public static class EndToolingMessage extends Readers.SingleValueReader<ByteArray>
   {
      public EndToolingMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardEndTooling,
            ThinCodecs.atomCodec
         );
      }
   }

   /**
    * Carries no payload beyond its message type.
    */
   public static class EndStrokeMessage extends Readers.NoValueReader
   {
      public EndStrokeMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardEndStroke
         );
      }
   }

   /**
    * Payload is a single atom, with the same layout as the stroke and tooling messages.
    */
   public static class UndoMessage extends Readers.SingleValueReader<ByteArray>
   {
      public UndoMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardUndo,
            ThinCodecs.atomCodec
         );
      }
   }

   /**
    * Like EndStrokeMessage, carries nothing beyond its type.
    */
   public static class ClearMessage extends Readers.NoValueReader
   {
      public ClearMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardClear
         );
      }
   }

   /**
    * Fields in order: a 32-bit int, an unsigned byte, then two variable ints.
    */
   public static class DrawPointMessage extends Readers.FourValueReader<Integer, Integer, Integer, Integer>
   {
      public DrawPointMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawPoint,
            ThinCodecs.u32Codec,
            ThinCodecs.u8Codec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec
         );
      }
   }

   /**
    * Same leading 32-bit int and unsigned byte as DrawPointMessage, followed by four variable ints
    * instead of two.
    */
   public static class DrawLineMessage extends Readers.SixValueReader<Integer, Integer, Integer, Integer, Integer, Integer>
   {
      public DrawLineMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawLine,
            ThinCodecs.u32Codec,
            ThinCodecs.u8Codec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec
         );
      }
   }

   /**
    * Identical codec layout to DrawLineMessage; only the message type tells the two apart.
    */
   public static class DrawRectangleMessage extends Readers.SixValueReader<Integer, Integer, Integer, Integer, Integer, Integer>
   {
      public DrawRectangleMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawRectangle,
            ThinCodecs.u32Codec,
            ThinCodecs.u8Codec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec
         );
      }
   }

   /**
    * Also shares DrawLineMessage's layout, told apart only by its message type.
    */
   public static class DrawEllipseMessage extends Readers.SixValueReader<Integer, Integer, Integer, Integer, Integer, Integer>
   {
      public DrawEllipseMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawEllipse,
            ThinCodecs.u32Codec,
            ThinCodecs.u8Codec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec
         );
      }
   }

   /**
    * After the common 32-bit int, unsigned byte and two variable ints, the last field is an opaque
    * byte array read through DataCodec.
    */
   public static class DrawImageMessage extends Readers.FiveValueReader<Integer, Integer, Integer, Integer, ByteArray>
   {
      public DrawImageMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawImage,
            ThinCodecs.u32Codec,
            ThinCodecs.u8Codec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.dataCodec
         );
      }
   }

   /**
    * Unlike the other draw messages, this one has no leading 32-bit int or unsigned byte, just
    * four variable ints.
    */
   public static class DrawEraseMessage extends Readers.FourValueReader<Integer, Integer, Integer, Integer>
   {
      public DrawEraseMessage(AbstractThinClient client)
      {
         super(client,
            ThinProtocol.MessageType.thinWhiteboardDrawErase,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec,
            ThinCodecs.variableIntCodec
         );
      }
   }
}
