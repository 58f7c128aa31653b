/*
 * Runnable that shows the activity's orientation warning view; as a view change, it must run on
 * the UI thread.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.view.View

internal class SetOrientationViewVisibleRunnable(private val activity: RecordingActivity) : Runnable {

    override fun run() {
        activity.orientationView.visibility = View.VISIBLE
    }

}
