/*
 * Serializes SortedStringMap and string lists to single strings and back. List items are
 * ';'-terminated and map entries are ';'-separated key=value pairs; newline, NUL and \177 become
 * \n, \0 and \d, while backslash, ';' and, in keys, '=' get a backslash prefix. Decoders append a
 * ';' to flush the last item, undo these escapes and keep any other escaped character literally.
 */
package com.lantarex.android.util;

import java.util.List;
import java.util.Vector;

public class StringCodec
{
    public static String encodeMap(SortedStringMap map)
    {
        StringBuilder ret = new StringBuilder();

        for (int idx = 0, size = map.size(); idx < size; idx++)
        {
            String key = map.keyAt(idx);
            String value = map.get(key);

            if (ret.length() > 0)
                ret.append(";");

            // Keys also escape '=', because decodeMap ends the key at the first unescaped '=';
            // values leave '=' as is since only ';' ends them. Example: key a=b, value x;y encodes
            // as a\=b=x\;y.
            int keyLen = key.length();

            for (int i = 0; i < keyLen; i++)
            {
                char c = key.charAt(i);

                if (c == '\n')
                    ret.append("\\n");
                else if (c == '\0')
                    ret.append("\\0");
                else if (c == '\177')
                    ret.append("\\d");
                else if (c == '\\' || c == '=' || c == ';')
                    ret.append('\\').append(c);
                else
                    ret.append(c);
            }

            ret.append("=");

            int valueLen = value.length();

            for (int i = 0; i < valueLen; i++)
            {
                char c = value.charAt(i);

                if (c == '\n')
                    ret.append("\\n");
                else if (c == '\0')
                    ret.append("\\0");
                else if (c == '\177')
                    ret.append("\\d");
                else if (c == '\\' || c == ';')
                    ret.append('\\').append(c);
                else
                    ret.append(c);
            }
        }

        return ret.toString();
    }

    public static String encodeList(List<String> theList)
    {
        // Copies the list into a Vector so both entry points share one encoder.
        return encodeVector(new Vector<String>(theList));
    }

    public static String encodeVector(Vector<String> theVector)
    {
        StringBuilder ret = new StringBuilder();
        int size = theVector.size();

        for (int idx = 0; idx < size; idx++)
        {
            String str = theVector.elementAt(idx);
            // A null element encodes like an empty one, as a bare ';'.
            int len = str == null ? 0 : str.length();

            for (int i = 0; i < len; i++)
            {
                char c = str.charAt(i);

                if (c == '\n')
                    ret.append("\\n");
                else if (c == '\0')
                    ret.append("\\0");
                else if (c == '\177')
                    ret.append("\\d");
                else if (c == '\\' || c == ';')
                    ret.append('\\').append(c);
                else
                    ret.append(c);
            }

            // Every element, the last included, is followed by ';', so ["a","b"] gives a;b;.
            ret.append(';');
        }

        return ret.toString();
    }

    public static Vector<String> decodeVector(String theString)
    {
        Vector<String> vec = new Vector<String>();
        // The appended ';' closes a final item with no terminator, so "a;b" and "a;b;" decode
        // alike.
        StringBuilder theStringBuffer = new StringBuilder(theString).append(";");
        StringBuilder str = new StringBuilder();
        char temp;
        int len = theStringBuffer.length();

        for (int i = 0; i < len; i++)
        {
            char c = theStringBuffer.charAt(i);

            if (c == '\\')
            {
                // The character after a backslash is taken verbatim unless it is n, 0 or d, which
                // map back to newline, NUL and \177.
                temp = theStringBuffer.charAt(++i);

                if (temp == 'n')
                    temp = '\n';
                else if (temp == '0')
                    temp = '\0';
                else if (temp == 'd')
                    temp = '\177';

                str.append(temp);
            }
            else if (c == ';')
            {
                // Empty segments add nothing, so "a;;b" yields [a, b] and null or empty elements
                // written by encodeVector do not come back.
                if (str.length() != 0)
                {
                    vec.add(str.toString());
                    str.setLength(0);
                }
            }
            else
                str.append(c);
        }

        return vec;
    }

    public static SortedStringMap decodeMap(String theString)
    {
        SortedStringMap ret = new SortedStringMap();
        StringBuilder theStringBuffer = new StringBuilder(theString).append(";");
        StringBuilder key = new StringBuilder();
        StringBuilder value = new StringBuilder();

        int len = theStringBuffer.length();
        // half is true while reading a key and flips at the first unescaped '='; in the key half
        // ';' is an ordinary character.
        boolean half = true;

        for (int i = 0; i < len; i++)
        {
            char c = theStringBuffer.charAt(i);

            if (half) // key
            {
                if (c == '\\')
                {
                    char temp = theStringBuffer.charAt(++i);

                    if (temp == 'n')
                        temp = '\n';
                    else if (temp == '0')
                        temp = '\0';
                    else if (temp == 'd')
                        temp = '\177';

                    key.append(temp);
                }
                else if (c == '=')
                    half = false;
                else
                    key.append(c);
            }
            else // value
            {
                if (c == '\\')
                {
                    char temp = theStringBuffer.charAt(++i);

                    if (temp == 'n')
                        temp = '\n';
                    else if (temp == '0')
                        temp = '\0';
                    else if (temp == 'd')
                        temp = '\177';

                    value.append(temp);
                }
                else if (c == ';')
                {
                    // A pair is stored only when the value half reaches ';', so trailing text with
                    // no '=' is dropped; through SortedStringMap.put a repeated key keeps its last
                    // value.
                    ret.put(key.toString(), value.toString());

                    key.setLength(0);
                    value.setLength(0);

                    half = true;
                }
                else
                    value.append(c);
            }
        }

        return ret;
    }
}
