/*
 * Wraps a byte array with content-based equals and hashCode and a length-first ordering, so byte
 * sequences compare and hash by value; instances come from raw bytes or a string's UTF-8 encoding
 * and convert back to text, a list string or a size summary.
 */
package com.lantarex.android.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

public final class ByteArray implements Comparable
{
    public ByteArray(byte[] bytes)
    {
        Objects.requireNonNull(bytes);

        // The given array is kept, not copied, and getBytes returns that same array, so writing to
        // it changes equals, hashCode and compare results.
        this.bytes = bytes;
    }

    public ByteArray(String string)
    {
        Objects.requireNonNull(string);

        byte[] bytes = null;

        try
        {
            bytes = string.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // If UTF-8 is unavailable the error is logged and the instance holds an empty array
            // instead of failing construction.
            BlogLogger.errorStackTrace(this, e);
            bytes = ArrayUtils.EMPTY_BYTES;
        }

        this.bytes = bytes;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ByteArray))
            return false;
        else
            return Arrays.equals(this.bytes, ((ByteArray) obj).bytes);
    }
    
    @Override
    public int compareTo(Object obj)
    {
        return compare((ByteArray) obj);
    }
    
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(this.bytes);
    }

    public int length()
    {
        return this.bytes.length;
    }

    public byte[] getBytes()
    {
        return this.bytes;
    }

    public int compare(ByteArray otherByteArray)
    {
        // Shorter arrays sort first whatever their content, e.g. [9] before [0,0]; equal lengths
        // compare as signed bytes and return the first nonzero difference, so [-1] against [1]
        // gives -2.
        if (this.bytes.length < otherByteArray.bytes.length)
            return -1;
        else if (otherByteArray.bytes.length < this.bytes.length)
            return 1;
        else
        {
            int result;
            
            for (int i = 0; i < this.bytes.length; i++)
            {
                result = this.bytes[i] - otherByteArray.bytes[i];
                
                if (result != 0)
                    return result;
            }
            
            return 0;
        }
    }

    @Override
    public String toString()
    {
        try
        {
            return new String(this.bytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new Error(e);
        }
    }
    
    public String toListString()
    {
        StringBuilder result = new StringBuilder();
        
        result.append('[');
        
        for (byte b : this.bytes)
            result.append(b).append(',');
        
        // Replaces the trailing comma with ']', giving [1,2] for bytes 1 and 2; with no bytes only
        // '[' is present, so ']' is appended to make [].
        if (result.length() > 1)
            result.replace(result.length() - 1, result.length(), "]");
        else
            result.append(']');
        
        return result.toString();
    }

    public String summary()
    {
        return "ByteArray[" + this.bytes.length + "]";
    }

    private final byte[] bytes;
}
