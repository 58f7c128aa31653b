package com.draronor.discoverykit.utils

import android.os.Handler
import android.os.Looper

class BannerHideHandler<T> : PostDelayHandler<T> {

    private val handlers: MutableMap<T?, Handler> = mutableMapOf()

    override fun post(item: T?, after: Long, action: () -> Unit) {
        handlers[item]?.removeCallbacksAndMessages(null)
        // Keep the handler so a later post or cancel for the same item can drop this callback
        val handler = Handler(Looper.getMainLooper())
        handlers[item] = handler
        // Fires one second later than asked: an `after` of 500 waits 1500 ms.
        handler.postDelayed({ action() }, after + 1000)
    }

    /**
     * The handler stays in the map, so a later post for this item reuses the slot.
     */
    override fun cancel(item: T?) {
        handlers[item]?.removeCallbacksAndMessages(null)
    }

}
