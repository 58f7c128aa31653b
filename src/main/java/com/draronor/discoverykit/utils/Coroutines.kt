/*
 * Runs an action once or repeatedly on a chosen dispatcher after an initial delay, returning the
 * Job whose cancellation stops it.
 */
package com.draronor.discoverykit.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun startCoroutineTimer(
    delayMillis: Long = 0,
    repeatMillis: Long = 0,
    callBackDispatcher: CoroutineDispatcher = Dispatchers.Default,
    action: () -> Unit
): Job {
    // Launched in GlobalScope, so the timer keeps running until the returned Job is cancelled.
    return GlobalScope.launch {
        delay(delayMillis)
        this.ensureActive()
        // A repeatMillis of zero or less means run once; with 500, the action runs, then there is
        // a 500 ms wait, and this repeats, so each cycle takes the action's time plus 500 ms.
        if (repeatMillis > 0) {
            while (true) {
                withContext(callBackDispatcher) {
                    action()
                }
                delay(repeatMillis)
            }
        } else {
            withContext(callBackDispatcher) {
                action()
            }
        }
    }
}
