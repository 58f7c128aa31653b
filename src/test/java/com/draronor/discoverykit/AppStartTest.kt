/*
 * Robolectric tests of app start-up on a landscape 800 by 450 dp screen, with
 * BindingInstrumentation as a shadow. One test launches the app and expects the recording screen
 * with its controls shown. The other leaves the splash screen during its fade and returns, and
 * expects exactly one start of the recording screen.
 */
package com.draronor.discoverykit

import android.os.Looper
import android.view.View
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.splash.SplashScreenActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The start as Android does it: the manifest's application, then the launcher, then the recording screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class AppStartTest {

    @Test
    fun launcherReachesTheRecordingScreenWithItsControls() {
        val activity = StartProgram.launch()
        assertTrue(activity.application is DraroNorApplication)
        // The class name is the failure message, so a failing run shows which screen was reached
        // instead.
        assertTrue(activity.javaClass.name, activity is RecordingActivity)
        // record, settings (menu and camera), pairing, microphone
        listOf(R.id.btn_start_recording, R.id.btn_recording_settings, R.id.btn_camera_settings, R.id.btn_pairing, R.id.btn_bluetooth_icon)
            .forEach { assertTrue(activity.resources.getResourceEntryName(it), activity.findViewById<View>(it)!!.isShown) }
    }

    @Test
    fun splashLeftDuringItsFadeOpensTheRecordingScreenOnceOnReturn() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(1))
        // One second into the splash it is paused and stopped. Three more seconds then pass
        // without any activity being started.
        splash.pause().stop()
        looper.idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        // Once restarted and resumed, the splash finishes and starts the recording screen.
        splash.restart().resume()
        looper.idleFor(Duration.ofSeconds(3))
        assertEquals(RecordingActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity?.component?.className)
        // nextStartedActivity removes the intent it returns, so null here shows the recording
        // screen was started only once.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
    }
}
