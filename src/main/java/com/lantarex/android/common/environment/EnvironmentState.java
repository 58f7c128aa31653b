package com.lantarex.android.common.environment;

import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.signal.SingleKeyChannel;

import java.util.LinkedHashMap;

/*
 * This class is a base class for environment state objects.
 *
 * It automatically maps the empty environment value to the default value for
 * that type and keeps track of values that match to values in the valuesByKey
 * dictionary.
 */
public abstract class EnvironmentState<T>
{
    private LinkedHashMap<String,T> valuesByKey = new LinkedHashMap<String,T>();

    public SingleKeyChannel<T,T> valueChanged = new SingleKeyChannel<T,T>();

    private T currentValue;

    public EnvironmentState()
    {
        // The default is stored under the empty key and made current before subclasses register
        // their keys. Both hooks run inside this constructor, before the subclass's field
        // initializers.
        this.putValue("", this.currentValue = this.createDefaultValue());

        this.registerValues();
    }

    protected void putValue(String key, T value)
    {
        this.valuesByKey.put(key, value);
    }

    public void setEnvironmentValue(String value)
    {
        T prevValue = this.currentValue;

        // Unmatched values leave the current value unchanged and post nothing; matched ones post
        // even when the value stays the same.
        if( this.valuesByKey.containsKey( value ) )
        {
            this.currentValue = this.valuesByKey.get( value );

            this.valueChanged.fire( prevValue, this.currentValue );
        }
        else
        {
            BlogLogger.warn(this, "Unable to match environmentValue [" + value + "] to a state.");
        }
    }

    protected abstract void registerValues();

    protected abstract T createDefaultValue();
}
