/*
 * Holds one process-wide SharedPreferences, preferring a caller-supplied encrypted store and
 * otherwise the default one, and rebroadcasts each changed key through the keyChanges notifier.
 * init must run before put, since prefs is null until then; on first use with an encrypted store
 * it moves every default-preference entry into it and deletes each original after copying.
 */
package com.lantarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantarex.android.util.signal.ValueNotifier;

import java.util.Map;
import java.util.Set;

public class PrefUtils implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "PrefUtils";

    private static SharedPreferences prefs;
    /**
     * Kept in a static field because SharedPreferences holds change listeners only weakly; without
     * this reference the registration could be collected and keyChanges would stop firing.
     */
    private static final PrefUtils listener = new PrefUtils();
    public static final ValueNotifier<String> keyChanges = new ValueNotifier<>();

    public static void init(Context context, final SharedPreferences encryptedPrefs) {

        // Later calls are ignored, so the store chosen by the first call stays in effect even if
        // another encryptedPrefs is passed.
        if (prefs == null) {
            final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (encryptedPrefs == null) {
                // Fall back to old unencrypted preferences.
                prefs = defaultPrefs;
                BlogLogger.warn(TAG, "EncryptedSharedPreferences failed to init.");
            } else {
                prefs = encryptedPrefs;
                // Migrate old service preferences to encrypted service.
                final Map<String, ?> servicePrefs = defaultPrefs.getAll();
                if (!servicePrefs.isEmpty()) {
                    final SharedPreferences.Editor editor = encryptedPrefs.edit();
                    for (Map.Entry<String, ?> entry : servicePrefs.entrySet()) {
                        final String key = entry.getKey();
                        final Object value = entry.getValue();
                        BlogLogger.debug(TAG, "migrating: " + key);
                        // Each value is written with the putter matching its runtime type, leaving
                        // String for the final putString branch; every write is applied before its
                        // old copy is removed from the default store.
                        if (value instanceof Integer){
                            editor.putInt(key, (Integer)value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        } else if (value instanceof Boolean){
                            editor.putBoolean(key, (Boolean)value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        } else if (value instanceof Long){
                            editor.putLong(key, (Long)value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        } else if (value instanceof Float){
                            editor.putFloat(key, (Float)value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        } else if (value instanceof Set){
                            editor.putStringSet(key, (Set<String>)value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        }else {
                            editor.putString(key, (String) value).apply();
                            defaultPrefs.edit().remove(key).apply();
                        }
                    }
                }
            }
            // Registered on whichever store was chosen, so changes made through put or other
            // editors of that instance reach keyChanges.
            prefs.registerOnSharedPreferenceChangeListener(listener);
        } else {
            BlogLogger.debug(TAG, "PrefUtils already initialized.");
        }

    }

    static public void put(String key, String value) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Null or empty removes the key, so an empty string is never stored and reading it back
        // yields the caller's default.
        if (value == null || value.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        keyChanges.fire(key);
    }
}
