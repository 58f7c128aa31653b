/*
 * Handler base class that holds its target object only through a weak reference. It drops each
 * message once that target is collected or was never set, and hands the rest to the subclass's
 * two-argument handleMessage. It runs on the main looper unless a thread or looper is given.
 */
package com.solvifen.swiss.provide.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {


    public WeakHandler() {
        super(Looper.getMainLooper());
    }

    public WeakHandler(T reference) {
        super(Looper.getMainLooper());
        this.reference = new WeakReference<T>(reference);
    }

    private WeakReference<T> reference;

    public WeakHandler(HandlerThread thread, T reference) {
        super(thread.getLooper());
        this.reference = new WeakReference<T>(reference);
    }

    @Deprecated
    public WeakHandler(Looper looper) {
        super(looper);
    }


    @Override
    public final void handleMessage(Message msg) {
        // On the no-argument and Looper constructors, messages are dropped until setDefault
        // supplies a target.
        if (this.reference == null || this.reference.get() == null) {
            return;
        }

        handleMessage(msg, this.reference.get());
    }

    protected abstract void handleMessage(Message msg, T reference);

    public void setDefault(T reference) {
        this.reference = new WeakReference<T>(reference);
    }
}
