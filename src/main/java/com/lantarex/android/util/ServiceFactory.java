/*
 * Contract for obtaining collaborators: a MessageScheduler connected with a callback and an ack
 * flag, a GestureConfig store, and an EventFilter resolved for a given GestureHandler.
 */
package com.lantarex.android.util;

import com.lantarex.android.util.message.MessageCallback;
import com.lantarex.android.util.message.MessageScheduler;
import com.lantarex.android.util.gesture.EventFilter;
import com.lantarex.android.util.gesture.GestureConfig;
import com.lantarex.android.util.gesture.GestureHandler;

public interface ServiceFactory {
    public MessageScheduler connect(MessageCallback callback, boolean ack);

    public GestureConfig getStore();

    public EventFilter resolve(GestureHandler gestureHandler);

}
