/*
 * Pairs each wire encoding used by the thin protocol with a Codec that writes a value to a
 * ByteSink, reads it back from an InputReader into a ValueHolder, and renders it as a log string.
 * Scalar codecs call the sink and reader directly. Atom codecs go through the client, so the
 * client controls how atoms are encoded. List, map and marker codecs wrap other codecs to build
 * composite fields. Write failures are logged and returned as false, while reads let IOException
 * reach the caller; the shared instances at the bottom are what message definitions plug in.
 */
package com.lantarex.android.net.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.lantarex.android.net.AbstractThinClient;
import com.lantarex.android.net.ThinProtocol;
import com.lantarex.android.net.frame.FrameInfo;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.value.ValueHolder;
import com.lantarex.android.util.io.ByteSink;
import com.lantarex.android.util.io.InputReader;

/**
 * These objects are used by the thin readers and writers.
 * They have a "read/write" methods that know how to convert Thin data to an object
 * or object to Thin data. The process of converting always goes in both
 * directions so both "to thin" and "from thin" happen from the same object.
 */
public class ThinCodecs
{
   /**
    * Carries a raw byte field; how the array is framed on the wire is left entirely to
    * ByteSink.writeBytes and InputReader.readBytes, which must agree.
    */
   public static class DataCodec extends Codec<ByteArray>
   {
      @Override
      public boolean write(ByteSink sink, ByteArray data, AbstractThinClient client)
      {
         try
         {
            byte[] bytes = data.getBytes();
            sink.writeBytes(bytes);
            return true;
         }
         catch (IOException e)
         {
            // The IOException is logged under a fixed tag and swallowed, so callers only see the
            // false result below.
            BlogLogger.warnStackTrace("ThinData", e);
         }

         return false;
      }

      public String describe(ByteArray value)
      {
         return "ThinData = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<ByteArray> valueHolder) throws IOException
      {
         // Reads return true unconditionally; a short or broken stream surfaces as an IOException
         // instead of a false result.
         byte[] data = reader.readBytes();
         valueHolder.set(new ByteArray(data));
         return true;
      }
   }

   /**
    * Full 32-bit field kept in a Java int, so any unsigned value above 2147483647 can only come
    * back as a negative number.
    */
   public static class U32Codec extends Codec<Integer>
   {
      @Override
      public boolean write(ByteSink sink, Integer value, AbstractThinClient client)
      {
         try
         {
            // Auto-unboxing means a null Integer throws NullPointerException here, which the
            // IOException handler does not catch.
            sink.writeInt(value);
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinU32", e);
         }

         return false;
      }

      @Override
      public String describe(Integer value)
      {
         return "ThinU32 = " + value;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Integer> valueHolder) throws IOException
      {
         int data = reader.readInt();
         valueHolder.set(Integer.valueOf(data));
         return true;
      }
   }

   /**
    * Unsigned 16-bit field held in an Integer; the int range covers every unsigned short value, so
    * no sign handling is needed after reading.
    */
   public static class U16Codec extends Codec<Integer>
   {
      @Override
      public boolean write(ByteSink sink, Integer value, AbstractThinClient client)
      {
         try
         {
            sink.writeUnsignedShort(value.intValue());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinU16", e);
         }

         return false;
      }

      @Override
      public String describe(Integer value)
      {
         return "ThinU16 = " + value;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Integer> valueHolder) throws IOException
      {
         int data = reader.readUnsignedShort();
         valueHolder.set(Integer.valueOf(data));
         return true;
      }
   }

   /**
    * Unsigned 8-bit field, handled the same way as U16Codec but one byte wide.
    */
   public static class U8Codec extends Codec<Integer>
   {
      @Override
      public boolean write(ByteSink sink, Integer value, AbstractThinClient client)
      {
         try
         {
            sink.writeUnsignedByte(value.intValue());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinU8", e);
         }

         return false;
      }

      @Override
      public String describe(Integer value)
      {
         return "ThinU8 = " + value;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Integer> valueHolder) throws IOException
      {
         int data = reader.readUnsignedByte();
         valueHolder.set(Integer.valueOf(data));
         return true;
      }
   }

   /**
    * Variable-length int field, the same encoding that lists, maps and EnumCodec use for their
    * counts and values; writeVariableInt and readVariableInt must mirror each other.
    */
   public static class VariableIntCodec extends Codec<Integer>
   {
      @Override
      public boolean write(ByteSink sink, Integer value, AbstractThinClient client)
      {
         try
         {
            sink.writeVariableInt(value);
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinVariableInt", e);
         }

         return false;
      }

      @Override
      public String describe(Integer value)
      {
         return "ThinVariableInt = " + value;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Integer> valueHolder) throws IOException
      {
         int data = reader.readVariableInt();
         valueHolder.set(Integer.valueOf(data));
         return true;
      }
   }

   /**
    * Atoms are delegated to the client in both directions, so the client's writeAtom and
    * readAtomBytes must agree on the format; this codec only converts between ByteArray and
    * byte[].
    */
   public static class AtomCodec extends Codec<ByteArray>
   {
      @Override
      public boolean write(ByteSink sink, ByteArray atom, AbstractThinClient client)
      {
         try
         {
            client.writeAtom(sink, atom.getBytes());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinAtom", e);
         }

         return false;
      }

      @Override
      public String describe(ByteArray atom)
      {
         return "ThinAtom = " + atom;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<ByteArray> valueHolder) throws IOException
      {
         byte[] bytes = client.readAtomBytes(reader);
         valueHolder.set(new ByteArray(bytes));
         return true;
      }
   }

   public static class AtomStringCodec extends Codec<String>
   {
      @Override
      public boolean write(ByteSink sink, String atom, AbstractThinClient client)
      {
         try
         {
            // String.getBytes() with no argument uses the platform default charset, so the bytes
            // sent depend on that setting, while decoding is left to client.readAtomString.
            client.writeAtom(sink, atom.getBytes());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinAtomString", e);
         }

         return false;
      }

      @Override
      public String describe(String atom)
      {
         return "ThinAtomString = " + atom;
      }

      @Override
      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<String> valueHolder) throws IOException
      {
         String atomString = client.readAtomString(reader);
         valueHolder.set(atomString);
         return true;
      }
   }

   /**
    * Boolean field, written and read through the sink's and reader's own boolean methods.
    */
   public static class BooleanCodec extends Codec<Boolean>
   {
      public boolean write(ByteSink sink, Boolean value, AbstractThinClient client)
      {
         try
         {
            sink.writeBoolean(value.booleanValue());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinBoolean", e);
         }

         return false;
      }

      public String describe(Boolean value)
      {
         return "ThinBoolean = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Boolean> valueHolder) throws IOException
      {
         boolean data = reader.readBoolean();
         valueHolder.set(Boolean.valueOf(data));
         return true;
      }
   }

   /**
    * Plain string field; its logged form shows the full text, unlike SecretStringCodec.
    */
   public static class StringCodec extends Codec<String>
   {
      public boolean write(ByteSink sink, String value, AbstractThinClient client)
      {
         try
         {
            sink.writeString(value);
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinString", e);
         }

         return false;
      }

      @Override
      public String describe(String value)
      {
         return "ThinString = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<String> valueHolder) throws IOException
      {
         String str = reader.readString();
         valueHolder.set(str);
         return true;
      }
   }

   /**
    * Same wire form as StringCodec; only describe differs.
    */
   public static class SecretStringCodec extends Codec<String>
   {
      public boolean write(ByteSink sink, String value, AbstractThinClient client)
      {
         try
         {
            sink.writeString(value);
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinSecretString", e);
         }

         return false;
      }

      public String describe(String value)
      {
         //Hide secret string to prevent logging it by mistake
         StringBuilder builder = new StringBuilder();
         // Emits one asterisk per character, so "abc" logs as ThinSecretString = ***; the content
         // is hidden but the length still shows.
         int length = value.length();
         for (int i = 0; i < length; i++)
         {
            builder.append('*');
         }

         return "ThinSecretString = " + builder;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<String> valueHolder) throws IOException
      {
         String str = reader.readString();
         valueHolder.set(str);
         return true;
      }
   }

   /**
    * Writes an EncodingType as its getValue() number in variable-int form, so a constant whose
    * getValue() is 3 goes out as variable int 3.
    */
   public static class EnumCodec<PrimType extends ThinProtocol.EncodingType> extends Codec<PrimType>
   {
      public boolean write(ByteSink sink, PrimType value, AbstractThinClient client)
      {
         try
         {
            sink.writeVariableInt(value.getValue());
            return true;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace("ThinEnum", e);
         }

         return false;
      }

      public String describe(PrimType value)
      {
         return "ThinEnum = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<PrimType> valueHolder) throws IOException
      {
         // Enum values are not read; the holder is left unset
         return true;
      }
   }

   public static class BitmapBufferCodec extends Codec<FrameInfo>
   {
      public boolean write(ByteSink sink, FrameInfo value, AbstractThinClient client)
      {
         return true;
      }

      public String describe(FrameInfo value)
      {
         return "ThinBitmapBuffer = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<FrameInfo> valueHolder) throws IOException
      {
         // Width and height come first as variable ints, then all pixel bytes as one byte array.
         int width = reader.readVariableInt();
         int height = reader.readVariableInt();

         byte[] bufferedPixels = reader.readBytes();
         ByteBuffer byteBuffer = ByteBuffer.wrap(bufferedPixels);
         byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
         // asIntBuffer groups the bytes four at a time in little-endian order, so bytes 01 02 03
         // 04 become the int 0x04030201; 1 to 3 trailing bytes that do not fill an int are
         // dropped.
         IntBuffer pixels = byteBuffer.asIntBuffer();

         // A view buffer from asIntBuffer has no accessible int[] behind it, so its ints are
         // copied into a heap IntBuffer whose array() can be passed to FrameInfo.
         IntBuffer convertedPixels = IntBuffer.allocate(pixels.remaining());
         convertedPixels.put(pixels);

         // The pixel count comes only from the byte length, for example 8 bytes give 2 ints; it is
         // not compared with width times height here.
         FrameInfo bitmap = new FrameInfo(width, height, convertedPixels.array());
         valueHolder.set(bitmap);

         return true;
      }
   }

   // Lists are written as a variable int element count followed by the elements
   public static abstract class ListCodec<PrimType> extends Codec<List<PrimType>>
   {
      /**
       * Serves both as the log tag when a write fails and as the prefix in describe.
       */
      protected final String elementName;
      protected Codec<PrimType> elementCodec;

      ListCodec(Codec<PrimType> elementCodec, String elementName)
      {
         this.elementName = elementName;
         this.elementCodec = elementCodec;
      }

      public boolean write(ByteSink sink, List<PrimType> list, AbstractThinClient client)
      {
         try
         {
            int listSize = list.size();
            // The count goes out before any element, so the reader knows how many element reads to
            // perform.
            sink.writeVariableInt(listSize);

            boolean result = true;
            for (int i = 0; i < list.size(); i++)
            {
               PrimType element = list.get(i);
               // Once one element write fails, result is false and the && short-circuits, so no
               // later element is written; the loop still runs to the end and the method returns
               // false.
               if (result && elementCodec.write(sink, element, client))
               {
                  result = true;
               }
               else
               {
                  result = false;
               }
            }
            return result;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace(elementName, e);
         }

         return false;
      }

      public String describe(List<PrimType> list)
      {
         return elementName + " = " + list;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<List<PrimType>> valueHolder) throws IOException
      {
         // The subclass picks the list type through newList, and elements are added in wire order;
         // with a count of 0 the loop is skipped and an empty list is stored.
         List<PrimType> list = newList();
         int listSize = reader.readVariableInt();
         for (int i = 0; i < listSize; i++)
         {
            // A fresh holder per element keeps one element's value from carrying over into the
            // next.
            ValueHolder<PrimType> elementHolder = new ValueHolder<PrimType>();
            elementCodec.read(reader, client, elementHolder);
            list.add(elementHolder.get());
         }
         valueHolder.set(list);

         return true;
      }

      protected abstract List<PrimType> newList();
   }

   /**
    * List codec backed by ArrayList, logging and describing under the name ThinArrayList.
    */
   public static class ArrayListCodec<PrimType> extends ListCodec<PrimType>
   {
      ArrayListCodec(Codec<PrimType> elementCodec)
      {
         super(elementCodec, "ThinArrayList");
      }

      protected List<PrimType> newList()
      {
         return new ArrayList<PrimType>();
      }
   }

   // Maps are written as a variable int entry count followed by each key and value
   private static abstract class MapCodec<PrimType1, PrimType2> extends Codec<Map<PrimType1, PrimType2>>
   {
      /**
       * Serves as both the log tag on write failure and the describe prefix.
       */
      protected final String mapName;
      protected Codec<PrimType1> keyCodec;
      protected Codec<PrimType2> valueCodec;

      MapCodec(Codec<PrimType1> keyCodec, Codec<PrimType2> valueCodec, String mapName)
      {
         this.keyCodec = keyCodec;
         this.valueCodec = valueCodec;
         this.mapName = mapName;
      }

      public boolean write(ByteSink sink, Map<PrimType1, PrimType2> map, AbstractThinClient client)
      {
         int mapSize = map.size();
         try
         {
            sink.writeVariableInt(mapSize);

            boolean result = true;
            // Entries go out in the map's own iteration order, which is unspecified for a HashMap,
            // so two equal maps may produce different byte sequences.
            Iterator<Map.Entry<PrimType1, PrimType2>> iterator = map.entrySet().iterator();
            while (iterator.hasNext())
            {
               Map.Entry<PrimType1, PrimType2> nextElement = iterator.next();
               // Key then value for each entry; as in ListCodec, after the first failure no
               // further keys or values are written, though the loop still finishes.
               if (result && keyCodec.write(sink, nextElement.getKey(), client) && valueCodec.write(sink, nextElement.getValue(), client))
               {
                  result = true;
               }
               else
               {
                  result = false;
               }
            }
            return result;
         }
         catch (IOException e)
         {
            BlogLogger.warnStackTrace(mapName, e);
         }

         return false;
      }

      public String describe(Map<PrimType1, PrimType2> map)
      {
         return mapName + " = " + map;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<Map<PrimType1, PrimType2>> valueHolder) throws IOException
      {
         Map<PrimType1, PrimType2> map = newMap();
         int mapSize = reader.readVariableInt();
         // Keys and values are read alternately, each into a fresh holder. If the stream repeats a
         // key, put replaces the earlier value, so a count of 3 with one duplicate key leaves 2
         // entries.
         for (int i = 0; i < mapSize; i++)
         {
            ValueHolder<PrimType1> keyElementHolder = new ValueHolder<PrimType1>();
            keyCodec.read(reader, client, keyElementHolder);
            ValueHolder<PrimType2> valueElementHolder = new ValueHolder<PrimType2>();
            valueCodec.read(reader, client, valueElementHolder);
            map.put(keyElementHolder.get(), valueElementHolder.get());
         }
         valueHolder.set(map);

         return true;
      }

      protected abstract Map<PrimType1, PrimType2> newMap();
   }

   /**
    * Map codec backed by HashMap, named ThinHashMap in logs.
    */
   public static class HashMapCodec<PrimType1, PrimType2> extends MapCodec<PrimType1, PrimType2>
   {
      HashMapCodec(Codec<PrimType1> keyCodec, Codec<PrimType2> valueCodec)
      {
         super(keyCodec, valueCodec, "ThinHashMap");
      }

      protected Map<PrimType1, PrimType2> newMap()
      {
         return new HashMap<PrimType1, PrimType2>();
      }
   }

   /**
    * Wraps a codec for a field that may be missing from the end of a message; writing always
    * delegates, but reading only happens when bytes remain.
    */
   public static class ProtocolAdditionMarkerCodec<PrimType> extends Codec<PrimType>
   {
      protected Codec<PrimType> delegate;

      ProtocolAdditionMarkerCodec(Codec<PrimType> delegate)
      {
         this.delegate = delegate;
      }

      public boolean write(ByteSink sink, PrimType value, AbstractThinClient client)
      {
         return delegate.write(sink, value, client);
      }

      public String describe(PrimType value)
      {
         return "ThinProtocolAdditionMarker = " + value;
      }

      public boolean read(InputReader reader, AbstractThinClient client, ValueHolder<PrimType> valueHolder) throws IOException
      {
         // Use this as a marker for how we want to handle protocol additions.
         // If there's any data available to read, treat it as the class we want to read
         if (reader.available() > 0)
         {
            // The delegate's own result is not passed on; true here only says data was present.
            delegate.read(reader, client, valueHolder);
            return true;
         }

         // With nothing available, the holder is left untouched and false tells the caller the
         // field was absent.
         return false;
      }
   }

   /**
    * Contract every codec follows: write reports success as a boolean, describe builds a log
    * string, and read fills the holder and may throw IOException.
    */
   public static abstract class Codec<PrimType>
   {
      public abstract boolean write(ByteSink sink, PrimType value, AbstractThinClient client);

      public abstract String describe(PrimType value);

      public abstract boolean read(InputReader reader, AbstractThinClient client, ValueHolder<PrimType> valueHolder) throws IOException;
   }

   /**
    * A codec for values that are only ever read: writing fails and describe prints the value.
    */
   public static abstract class Decoder<PrimType> extends Codec<PrimType>
   {
      /**
       * Always false, so a Decoder used for sending fails the write without touching the sink.
       */
      public boolean write(ByteSink sink, PrimType value, AbstractThinClient client)
      {
         return false;
      }

      public String describe(PrimType value)
      {
         return String.valueOf(value);
      }
   }

   /**
    * Shared instances; these codec classes have no fields, so one instance can be reused by every
    * message definition.
    */
   protected static final BooleanCodec booleanCodec = new BooleanCodec();
   protected static final StringCodec stringCodec = new StringCodec();
   protected static final SecretStringCodec secretStringCodec = new SecretStringCodec();
   protected static final DataCodec dataCodec = new DataCodec();
   protected static final U8Codec u8Codec = new U8Codec();
   protected static final U16Codec u16Codec = new U16Codec();
   protected static final U32Codec u32Codec = new U32Codec();
   protected static final VariableIntCodec variableIntCodec = new VariableIntCodec();
   protected static final AtomCodec atomCodec = new AtomCodec();
   protected static final AtomStringCodec atomStringCodec = new AtomStringCodec();
   protected static final BitmapBufferCodec bitmapBufferCodec = new BitmapBufferCodec();
}
