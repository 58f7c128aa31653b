/*
 * Drives the recording screen's settings menu under Robolectric and checks what each entry does.
 * It checks the listed titles and their order, the fragment each screen entry opens, the intents
 * started for the chat and the support hub, the login asked for before a manual upload, and the
 * restart confirmation. The SettingsMenu helpers open the menu, select an entry by its shown title
 * and read the top fragment, and idle() runs between steps. started() isolates the one activity an
 * action launches. The first test depends on its order: tables are cleared before launch, and the
 * partner user signs in only after the signed-out cases. A third test opens the connection
 * settings directly and checks, through a test server's recorded authorizations, which
 * environment's platform key each later password reset carries.
 */
package com.draronor.discoverykit.usecases.cameraSettings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.draronor.android_sdk.data.AtlasTestServer
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.ProductionEnvironment
import com.draronor.android_sdk.data.StgEnvironment
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.usecases.about.AboutFragment
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.presenter.CameraSettingsPresenter
import com.draronor.discoverykit.usecases.cameraSettings.SettingsMenu.idle
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsFragment
import com.draronor.discoverykit.usecases.forgotPassword.ForgotPasswordViewModel
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkSettingFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionFragment
import com.draronor.discoverykit.usecases.remotesupport.RemoteSupportFragment
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import replacement.Replacements
import zendesk.classic.messaging.MessagingActivity

/** The settings menu of the recording screen and the small screens it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class])
class SettingsMenuTest {

    @Test
    fun everyEntryOpensItsScreenOrDoesItsAction() {
        // Paired with stop() in the finally block, so the replacements end even when an assertion
        // throws partway through.
        val replacements = Replacements.start()
        try {
            // as on a new device: no users stored by an earlier test, so the manual upload asks for a login
            thread { AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).clearAllTables() }.join()
            // The cast throws if the launch lands on another activity; RecordingActivity is needed
            // later for navFragments.
            val activity = StartProgram.launch() as RecordingActivity
            val menu = SettingsMenu.open(activity)
            // Expected order: eight titles from string resources, then the literal "Manual
            // Upload", then restart, ten entries in all.
            val titles = listOf(R.string.camera_settings_menu_region, R.string.camera_settings_menu_personal_shared,
                R.string.camera_settings_menu_remote_support, R.string.camera_setting_menu_help, R.string.camera_setting_menu_support_hub,
                R.string.camera_settings_menu_system_check, R.string.camera_settings_menu_mobile_network, R.string.about_title)
                .map { activity.getString(it) } + listOf("Manual Upload", activity.getString(R.string.title_restart_app))
            // Compared with the adapter's items in position order, so a reordered, added or
            // missing entry fails; every item must be an Action.
            assertEquals(titles, (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as Action).title })

            // The six entries that open a fragment; each one is selected, checked, then closed
            // with onBackPressed and idle() before the next title is selected.
            mapOf(R.string.camera_settings_menu_region to RegionFragment::class.java,
                R.string.camera_settings_menu_personal_shared to PersonalSettingsFragment::class.java,
                R.string.camera_settings_menu_remote_support to RemoteSupportFragment::class.java,
                R.string.camera_settings_menu_system_check to SystemCheckFragment::class.java,
                R.string.camera_settings_menu_mobile_network to MobileNetworkSettingFragment::class.java,
                R.string.about_title to AboutFragment::class.java).forEach { (title, screen) ->
                val opened = SettingsMenu.select(activity, activity.getString(title))!!
                // Exact class equality, so a subclass of the expected screen would also fail.
                assertEquals(screen, opened.javaClass)
                assertTrue(opened.requireView().isShown)
                opened.onBackPressed()
                idle()
            }

            // help: the chat's screen opens
            val chat = started(activity) { SettingsMenu.select(activity, activity.getString(R.string.camera_setting_menu_help)) }
            // Robolectric only records a started activity, so the captured intent is built and set
            // up here to check that the chat screen's first content child is a shown TextView.
            val chatScreen = Robolectric.buildActivity(MessagingActivity::class.java, chat).setup().get()
            assertTrue((chatScreen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).isShown)

            // support hub: the browser, at the hub of a user who is no partner's
            val hub = started(activity) { SettingsMenu.select(activity, activity.getString(R.string.camera_setting_menu_support_hub)) }
            // Action and data compared as one pair, so a failure reports both.
            assertEquals(Intent.ACTION_VIEW to Uri.parse(CameraSettingsPresenter.supportHubUrl), hub.action to hub.data)

            // manual upload with nobody signed in: who uploads is asked first
            SettingsMenu.select(activity, "Manual Upload")
            // The login screen is polled for rather than asserted once, since it is not on top
            // straight after select returns.
            SettingsMenu.waitFor("the login") { SettingsMenu.top(activity) is LoginFragment }
            // Closes the login so the next entry is selected with no login screen on top.
            SettingsMenu.top(activity)!!.onBackPressed()
            idle()

            // restart: asks first
            SettingsMenu.select(activity, activity.getString(R.string.title_restart_app))
            // The most recently created dialog, which is the one the restart entry just showed.
            val ask = ShadowDialog.getLatestDialog()
            assertTrue(ask.isShowing)
            // The title is read through appcompat's alertTitle id, so this holds only for an
            // AppCompat alert dialog.
            assertEquals(activity.getString(R.string.camera_settings_restart_app_title), ask.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            // Dismissed without pressing either button.
            ask.dismiss()

            // a partner's user (dan: partner submissions) gets the partner hub; the menu gets the user as the
            // recording screen hands it its selected one
            val dan = runBlocking { LoginManager(activity).login2("dan", "Dan-pass-1", false, true, false) } as Result.Ok
            // Backs out of the current top fragment before a fresh CameraSettingsFragment is
            // added.
            SettingsMenu.top(activity)!!.onBackPressed()
            // The menu gets the user only through a WeakReference; the local dan keeps the user
            // strongly reachable until the select below.
            activity.navFragments.add(CameraSettingsFragment().apply { user = WeakReference(dan.value) })
            idle()
            val partnerHub = started(activity) { SettingsMenu.select(activity, activity.getString(R.string.camera_setting_menu_support_hub)) }
            // Only the data is compared here; the partner hub uses supportHubTFUrl where the
            // earlier check used supportHubUrl.
            assertEquals(Uri.parse(CameraSettingsPresenter.supportHubTFUrl), partnerHub.data)
        } finally {
            replacements.stop()
        }
    }

    @Test
    fun aboutShowsManufacturerModelAndVersion() {
        // Not cast, since this test needs no RecordingActivity members.
        val activity = StartProgram.launch()
        SettingsMenu.open(activity)
        val about = SettingsMenu.select(activity, activity.getString(R.string.about_title))!!
        // childCount counts only rows that are laid out, so the check relies on all three rows
        // fitting the w800dp-h450dp landscape screen.
        val rows = about.requireView().findViewById<RecyclerView>(R.id.about_recycler)!!
        val shown = (0 until rows.childCount).map { rows.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.about_item_text)!!.text.toString() to it.findViewById<TextView>(R.id.about_item_detail)!!.text.toString()
        }
        // Three label/value pairs in order; manufacturer and model come from Build as Robolectric
        // reports them, and the version is the literal "3.2.4".
        assertEquals(listOf(activity.getString(R.string.about_device_name) to Build.MANUFACTURER,
            activity.getString(R.string.about_device_model) to Build.MODEL, activity.getString(R.string.about_app_version) to "3.2.4"), shown)
    }

    @Test
    fun connectionSettingsSwitchTheEnvironmentOfTheNextCall() {
        val activity = StartProgram.launch() as RecordingActivity
        // not in the menu: opened by its class
        activity.navFragments.add(ConnectionSettingsFragment())
        idle()
        val screen = SettingsMenu.top(activity)!!.requireView()
        val production = screen.findViewById<RadioButton>(R.id.radio_production)!!
        // Production is the environment selected on a new launch.
        assertTrue(production.isChecked)
        // The server answers every call with 204 and an empty body and records each request's
        // authorization; use closes it when the block ends, even if an assertion throws.
        AtlasTestServer(status = 204, body = "").use { server ->
            screen.findViewById<RadioButton>(R.id.radio_stg)!!.performClick()
            idle()
            assertTrue(EnvironmentManager.getInstance(activity).currentEnvironment is StgEnvironment)
            // A reset after each switch puts one authorization per switch into the server's list:
            // staging first, then production.
            resetPassword(activity)
            production.performClick()
            idle()
            assertTrue(EnvironmentManager.getInstance(activity).currentEnvironment is ProductionEnvironment)
            resetPassword(activity)
            // ProductionEnvironment needs a context while StgEnvironment does not; each expected
            // key comes from the same kind of object that the manager reported at that point.
            assertEquals(listOf(StgEnvironment().getPlatformKey(), ProductionEnvironment(activity).getPlatformKey()), server.authorizations)
        }
    }

    /** The next call: a password reset, which carries the environment's platform key. */
    private fun resetPassword(activity: Activity) = runBlocking {
        // runBlocking waits for submit to finish, so each request reaches the server before the
        // next environment switch.
        ForgotPasswordViewModel(activity.application, activity).apply { email = "ann@school.example" }.submit()
    }

    /** Does the action and returns the activity that it starts. */
    private fun started(activity: Activity, action: () -> Unit): Intent {
        // Drains the starts already recorded, such as those made during launch, so the read after
        // action() returns the action's own start.
        while (shadowOf(activity).nextStartedActivity != null) { /* those of the start */ }
        action()
        // The !! fails the test if the action started no activity.
        return shadowOf(activity).nextStartedActivity!!
    }
}
