/*
 * Supplies the Android versions of the touch services: a Handler-based message scheduler, a
 * MotionEvent adapter that feeds a gesture handler, and thresholds read from the system view
 * configuration.
 */
package com.lantarex.android.common.android.touch;

import android.content.Context;

import com.lantarex.android.util.ServiceFactory;
import com.lantarex.android.util.gesture.EventFilter;
import com.lantarex.android.util.gesture.GestureConfig;
import com.lantarex.android.util.gesture.GestureHandler;
import com.lantarex.android.util.message.MessageCallback;
import com.lantarex.android.util.message.MessageScheduler;

public class AndroidTouchPlatform
implements ServiceFactory
{
    private final Context context;
    private final GestureConfig settings;


    public AndroidTouchPlatform ( Context context )
    {
        // The application context is kept so that this long-lived factory and its settings do not
        // hold on to a shorter-lived context.
        this.context = context.getApplicationContext();
        // Built once here; every getStore call returns this same instance.
        this.settings = new TouchSettings(this.context);
    }


    /**
     * Each call creates a new handler. isMainThread selects the main looper, and otherwise the
     * handler uses the calling thread's looper.
     */
    @Override public MessageScheduler connect ( MessageCallback callback, boolean isMainThread )
    {
        return new MessageDispatchHandler( callback, isMainThread );
    }


    @Override public EventFilter resolve ( GestureHandler listener )
    {
        return new MotionEventAdapter(listener);
    }


    @Override
    public GestureConfig getStore ()
    {
        return settings;
    }
}
