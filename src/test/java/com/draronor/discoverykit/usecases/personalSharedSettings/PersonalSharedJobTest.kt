/*
 * Follows a first run from the personal-device choice through login and the system check. It then
 * switches the device to shared from the banner, checking PersonalDeviceManager's stored
 * credentials alongside the screen.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.login.SignInRig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The first run's personal-or-shared choice: a personal device keeps its signed-in user; shared lets it go. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class PersonalSharedJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val rig by lazy { SignInRig(compose) }

    @After fun tearDown() = rig.stop()

    @Test
    fun personalDeviceKeepsItsUserUntilSharedClearsIt() {
        // A first run skips marking the device shared and set up, so the personal-or-shared choice
        // shows first.
        rig.start(firstRun = true)
        val device = PersonalDeviceManager(rig.context)
        rig.view<View>(R.id.personal_btn_personal_device).performClick()
        // The two steps run without signIn, whose wait for the signed-in state would only end
        // after the system check.
        rig.enterUsername("ann")
        rig.enterPassword("Ann-pass-1")
        // then the first run's system check
        rig.idleUntil("the system check") { rig.activity.findViewById<View>(R.id.system_check_btn_test)?.isShown == true }
        rig.view<View>(R.id.system_check_btn_test).performClick()
        rig.view<View>(R.id.system_check_btn_done).performClick()
        rig.signedIn("ann")
        // The personal banner joins its text and the username with no space; the shared banner
        // checked below adds a space.
        assertEquals(rig.string(R.string.recording_banner_personal_mode) + "ann", rig.banner)
        assertEquals("ann" to "Ann-pass-1", device.personalDevice())
        // a personal device asks no re-authentication
        assertNull(rig.reauthentication())

        // the banner opens the choice again
        rig.view<View>(R.id.recording_banner_personal_device).performClick()
        rig.idleUntil("the choice") { rig.activity.findViewById<View>(R.id.personal_btn_shared_device)?.isShown == true }
        rig.view<View>(R.id.personal_btn_shared_device).performClick()
        // Picking shared clears the stored username and password at once, before the screen is
        // left.
        assertFalse(device.isPersonalDevice())
        assertNull(device.personalDevice())
        // Going back to the recording screen switches the banner to its shared form.
        rig.back()
        rig.idleUntil("the shared banner") { rig.banner == rig.string(R.string.recording_banner_user_authenticated) + " ann" }
    }
}
