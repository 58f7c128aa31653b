/*
 * Holds a conference name and uses it as its string form.
 */
package com.lantarex.android.common.store;

public class ConferenceInfo
{
    private String name;

    public String toString()
    {
        return this.name;
    }
}
