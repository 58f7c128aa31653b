/*
 * String-to-string map kept in two parallel arrays ordered by String.compareTo, so keyAt(i) walks
 * keys in ascending order whatever order they were added. Lookups scan linearly, and each new key
 * copies both arrays into ones a slot longer.
 */
package com.lantarex.android.util;

public class SortedStringMap
{
    public SortedStringMap()
    {
        clear();
    }

    public int indexOf(String key)
    {
        for (int i = 0; i < keys.length; i++)
        {
            // Calls compareTo on the stored key, so a null argument throws NullPointerException
            // here; get and put screen nulls before calling.
            if (keys[i].compareTo(key) == 0)
                return i;
        }

        return -1;
    }

    public void put(String key, String value)
    {
        if (key == null)
            return;

        // Null values are stored as "", and null keys are ignored.
        if (value == null)
            value = "";

        int pos = indexOf(key);

        if (pos == -1)
        {
            int position;
            String[] newKeys = new String[keys.length + 1];
            String[] newValues = new String[values.length + 1];

            // Finds the first key greater than the new one; with keys [a, c], adding b stops at 1,
            // prefix [a] is copied, b goes at 1 and c shifts to 2.
            for (position = 0; position < keys.length; position++)
            {
                if (keys[position].compareTo(key) > 0)
                    break;
            }

            if (position > 0)
                System.arraycopy(keys, 0, newKeys, 0, position);

            if (position > 0)
                System.arraycopy(values, 0, newValues, 0, position);

            newKeys[position] = key;
            newValues[position] = value;

            if (keys.length - position > 0)
                System.arraycopy(keys, position, newKeys, position + 1, keys.length - position);

            if (values.length - position > 0)
                System.arraycopy(values, position, newValues, position + 1, values.length - position);

            keys = newKeys;
            values = newValues;
        }
        else
            values[pos] = value;
    }

    public String get(String key)
    {
        if (key != null)
        {
            int pos = indexOf(key);

            // A missing key reads as "", the same as a key stored with an empty or null value;
            // only a null key returns null.
            if (pos == -1)
                return "";
            else
                return values[pos];
        }

        return null;
    }

    public String keyAt(int i)
    {
        return keys[i];
    }

    public int size()
    {
        return keys.length;
    }

    public void clear()
    {
        keys = new String[0];
        values = new String[0];
    }

    public String toString()
    {
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < keys.length; i++)
        {
            if (i != 0)
                text.append("; ");

            text.append(keys[i]).append(" = ").append(values[i]);
        }

        return text.toString();
    }

    private String[] keys = new String[0];
    private String[] values = new String[0];
}
