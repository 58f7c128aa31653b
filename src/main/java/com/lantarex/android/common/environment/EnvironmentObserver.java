/*
 * Relays environment changes from an EnvironmentStore to subclasses. The constructor subscribes to
 * the store's environmentChanges on the given SignalQueue, and each event carries a set of changed
 * flags and an origin. For every flag the current value is read back from the store, with an empty
 * string as the second argument. That value then goes to onValueChangedWithOrigin when the origin
 * is non-empty, or to onValueChanged otherwise.
 */
package com.lantarex.android.common.environment;

import com.lantarex.android.net.EnvironmentStore;
import com.lantarex.android.net.ThinProtocol;
import com.lantarex.android.util.BlogLogger;
import com.lantarex.android.util.ByteArray;
import com.lantarex.android.util.signal.BiSink;
import com.lantarex.android.util.signal.SignalQueue;

import java.util.EnumSet;

public abstract class EnvironmentObserver
{
    private EnvironmentStore environment;

    public EnvironmentObserver(EnvironmentStore environmentRouter, SignalQueue queue)
    {
        this.environment = environmentRouter;

        this.environment.environmentChanges.subscribe(queue, new BiSink<EnumSet<ThinProtocol.ThinEnvironment>, ByteArray>()
        {
            @Override
            public void receive(EnumSet<ThinProtocol.ThinEnvironment> changedValues, ByteArray origin)
            {
                for (ThinProtocol.ThinEnvironment envFlag : changedValues)
                {
                    String value = environment.getEnvironment(envFlag, "", origin);
                    // An empty origin means the change names no source, so the plainer hook is
                    // called; one event never reaches both hooks for the same flag.
                    if (origin.length() != 0) {
                        BlogLogger.debug(this, "Environment value changed: " + envFlag.name() + " = " + value  + " [" + origin + "]");
                        onValueChangedWithOrigin(envFlag, value, origin);
                    }
                    else {
                        BlogLogger.debug(this, "Environment value changed: " + envFlag.name() + " = " + value);
                        onValueChanged(envFlag, value);
                    }
                }
            }
        });
    }

    protected abstract void onValueChanged(ThinProtocol.ThinEnvironment envFlag, String value);

    protected abstract void onValueChangedWithOrigin(ThinProtocol.ThinEnvironment envFlag, String value, ByteArray origin);
}
