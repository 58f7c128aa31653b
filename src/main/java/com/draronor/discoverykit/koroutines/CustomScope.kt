/*
 * Coroutine scope that runs on the given dispatcher under a replaceable parent job. onStop cancels
 * everything launched since the last onStart, and onStart installs a fresh job so that later
 * launches run again.
 */
package com.draronor.discoverykit.koroutines

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

internal class CustomScope(val dispatcher: CoroutineDispatcher) : CoroutineScope {
    private var parentJob : CompletableJob = Job()
    override val coroutineContext: CoroutineContext
        get() = dispatcher + parentJob

    fun onStart() {
        parentJob = Job()
    }
    fun onStop() {
        parentJob.cancel()
    }
}
