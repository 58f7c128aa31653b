/*
 * Schedules an action after a delay, optionally for an item, and supports cancelling it.
 */
package com.draronor.discoverykit.utils

interface PostDelayHandler<T> {
    fun post(item: T? = null, after: Long, action: () -> Unit)
    fun cancel(item: T? = null)
}
