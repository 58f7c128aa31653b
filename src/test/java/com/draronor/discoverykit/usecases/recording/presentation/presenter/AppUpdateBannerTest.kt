/*
 * Launches the app while the store offers an update, waits for the recording screen's update
 * banner, checks its text, and checks that tapping it makes the store show the immediate update
 * flow. The store's state is set up before launch, so the app finds the offer when it asks.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.view.View
import android.widget.TextView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.managers.LocationDevice
import com.draronor.discoverykit.managers.ShadowAppUpdateManagerFactory
import com.draronor.discoverykit.usecases.cameraSettings.SettingsMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The store offers an update: the recording screen's banner says so, and tapping it starts the update flow. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, ShadowAppUpdateManagerFactory::class,
    LocationDevice.FusedLocation::class, LocationDevice.Geocoding::class])
class AppUpdateBannerTest {

    @Test
    fun anOfferedUpdateShowsTheBannerWhoseTapStartsTheFlow() {
        // Clears what earlier tests left in the factory, so the single store read at
        // `stores.first()` below is one made during this launch.
        ShadowAppUpdateManagerFactory.reset()
        ShadowAppUpdateManagerFactory.updateAvailable(2)
        val activity = StartProgram.launch()
        val banner = activity.findViewById<View>(R.id.recording_banner_update)!!
        // The banner appears only once the store's answer reaches the screen, so the test waits
        // for it to be shown instead of asserting right after launch.
        SettingsMenu.waitFor("the update banner") { banner.isShown }
        assertEquals(activity.getString(R.string.update_app_text), activity.findViewById<TextView>(R.id.recording_update_banner_txt)!!.text.toString())
        val store = ShadowAppUpdateManagerFactory.stores.first()
        banner.performClick()
        // Runs the work the click posted before checking whether the store's flow is showing.
        SettingsMenu.idle()
        assertTrue(store.isImmediateFlowVisible)
    }
}
