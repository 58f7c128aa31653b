/*
 * Bridges MessageScheduler to an Android Handler. Messages sent with sendDelayed are queued on the
 * chosen looper, and when each one is due its what code and payload go to the callback on that
 * looper's thread.
 */
package com.lantarex.android.common.android.touch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lantarex.android.util.message.MessageCallback;
import com.lantarex.android.util.message.MessageScheduler;

public class MessageDispatchHandler
extends Handler
implements MessageScheduler
{
    private MessageCallback callback;


    public MessageDispatchHandler ( MessageCallback callback,
                                    boolean onMainLooper )
    {
        super( onMainLooper ? Looper.getMainLooper() : Looper.myLooper() );
        this.callback = callback;
    }


    @Override
    public void handleMessage ( Message msg )
    {
        callback.handleMessage( msg.what, msg.obj );
    }


    @Override
    public boolean sendDelayed ( int what, Object payload, long delay )
    {
        // Message.obtain takes a message from the pool. The call returns false when the message
        // could not be queued.
        return sendMessageDelayed( Message.obtain(this, what, payload), delay );
    }
}
