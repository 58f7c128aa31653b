/*
 * Keeps conferences keyed by ByteArray id in insertion order, and exposes public notifiers and
 * signals that listeners can subscribe to.
 */
package com.lantarex.android.common.store;

import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.Signal;
import com.lantarex.android.util.signal.ValueNotifier;

import java.util.Collection;
import java.util.LinkedHashMap;

// Registry for managing conferences by ID
public class ConferenceRegistry<T extends ConferenceInfo>
{
    private LinkedHashMap<ByteArray,T> conferences = new LinkedHashMap<ByteArray,T>();

    public ValueNotifier<T> conferenceChanged = new ValueNotifier<T>();

    public ValueNotifier<Collection<T>> conferencesChanged = new ValueNotifier<Collection<T>>();

    public ValueNotifier<T> activeConferenceChanged = new ValueNotifier<T>();

    public Signal refreshed = new Signal();

    public Signal reset = new Signal();

    /**
     * Returns null for an unknown id; matching depends on ByteArray's equals and hashCode, as with
     * any HashMap key.
     */
    public T findConference(ByteArray id)
    {
        return this.conferences.get(id);
    }
}
