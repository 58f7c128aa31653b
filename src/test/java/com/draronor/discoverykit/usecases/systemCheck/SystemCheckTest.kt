package com.draronor.discoverykit.usecases.systemCheck

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.managers.LocationDevice
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.managers.ShadowAppUpdateManagerFactory
import com.draronor.discoverykit.usecases.cameraSettings.SettingsMenu
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.instacart.library.truetime.TrueTime
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import replacement.Replacements
import replacement.support.SupportServer

/**
 * The system check: its twelve checks against this machine's servers and the shadow device. (The shadows are those of
 * the other tests of these jobs, which so share one Robolectric sandbox.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land", shadows = [BindingInstrumentation::class, ShadowAppUpdateManagerFactory::class,
    LocationDevice.FusedLocation::class, LocationDevice.Geocoding::class])
class SystemCheckTest {

    private val replacements = Replacements.start()

    @After
    fun stopServers() {
        ShadowAppUpdateManagerFactory.reset()
        replacements.stop()
        System.clearProperty(SUPPORT_HOST)
        System.clearProperty(SUPPORT_PORT)
    }

    @Test
    fun everyCheckPassesOnAReadyDevice() {
        SupportServer().use { support ->
            SupportServer.trustOnThisJvm()
            supportAt(support.port())
            val activity = StartProgram.launch()
            bluetooth(activity, on = true)
            // the store offers no update: no banner
            assertFalse(activity.findViewById<View>(R.id.recording_banner_update)!!.isShown)
            SettingsMenu.open(activity)
            val check = SettingsMenu.select(activity, activity.getString(R.string.camera_settings_menu_system_check)) as SystemCheckFragment
            runChecks(activity, check)

            assertEquals(List(12) { SystemCheckStatus.Ok }, check.presenter.list.map { it.checkStatus })
            assertEquals("12 of 12 passed", activity.findViewById<TextView>(R.id.system_check_txt_passed)!!.text.toString())
            // the bundled sample went through the service to S3, its progress to the end
            val upload = check.presenter.list.filterIsInstance<AmazonUploadSystemCheck>().single()
            assertEquals(100, upload.percentageProgress)
            val sample = activity.assets.open("sampleipod.m4v").use { it.readBytes() }
            assertArrayEquals(sample, replacements.s3.objectsUnder(replacements.service.bucket, "reflections/1").values.single())
        }
    }

    @Test
    fun failingChecksShowAsFailed() {
        ShadowAppUpdateManagerFactory.updateAvailable(2)
        supportAt(ServerSocket(0).use { it.localPort })
        val activity = StartProgram.launch()
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        bluetooth(activity, on = false)
        replacements.stop()
        SettingsMenu.open(activity)
        val check = SettingsMenu.select(activity, activity.getString(R.string.camera_settings_menu_system_check)) as SystemCheckFragment
        runChecks(activity, check)

        val failed = listOf(R.string.system_check_video_capturer, R.string.system_check_audio_capturer, R.string.system_check_iris_server,
            R.string.system_check_aws, R.string.system_check_bt_connection, R.string.system_check_remote_support).map { activity.getString(it) }
        check.presenter.list.drop(1).forEach {
            assertEquals(it.title, if (it.title in failed) SystemCheckStatus.Error else SystemCheckStatus.Ok, it.checkStatus)
        }
        // an offered update fails the app version check in its row (its status stays as it was)
        assertEquals(SystemCheckStatus.Unknown, check.presenter.list[0].checkStatus)
        val rows = activity.findViewById<RecyclerView>(R.id.system_check_recycler)!!
        (0..1).forEach { row ->
            val icon = rows.getChildAt(row).findViewById<ImageView>(R.id.system_check_item_img)!!.drawable
            assertEquals(R.drawable.outline_error_outline_black_36, shadowOf(icon).createdFromResId)
        }
        assertEquals("5 of 12 passed", activity.findViewById<TextView>(R.id.system_check_txt_passed)!!.text.toString())
        // the failed upload cleans up the video that it made
        SettingsMenu.waitFor("the clean-up") { runBlocking { IrisVideoDataManager(activity).videos() }.isEmpty() }
    }

    @Test
    fun onboardingCheckClosesWithDone() {
        SupportServer().use { support ->
            SupportServer.trustOnThisJvm()
            supportAt(support.port())
            val activity = StartProgram.launch()
            // first run: shared device, then the system check of the onboarding
            activity.findViewById<View>(R.id.personal_btn_shared_device)!!.performClick()
            SettingsMenu.idle()
            val check = SettingsMenu.top(activity) as SystemCheckFragment
            val done = activity.findViewById<View>(R.id.system_check_btn_done)!!
            assertFalse(done.isShown || check.isDismissable)
            runChecks(activity, check)
            assertTrue(done.isShown && check.isDismissable)
            done.performClick()
            SettingsMenu.idle()
            assertEquals(null, SettingsMenu.top(activity))
            assertFalse(PersonalDeviceManager(activity).isFirstRun())
        }
    }

    /** Taps Test and waits until every check has its result and the Test button is back. */
    private fun runChecks(activity: Activity, check: SystemCheckFragment) {
        // the application asked the time server at its start
        SettingsMenu.waitFor("the time") { TrueTime.isInitialized() }
        val test = activity.findViewById<View>(R.id.system_check_btn_test)!!
        test.performClick()
        // the button is back once the checks have run one after another; the upload's transfer reports later (an
        // offered update leaves the app version's status as it was)
        SettingsMenu.waitFor("the checks") { test.isShown && check.presenter.list.drop(1).none { it.checkStatus == SystemCheckStatus.Unknown } }
    }

    private fun bluetooth(activity: Activity, on: Boolean) =
        shadowOf(activity.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(on)

    private fun supportAt(port: Int) {
        System.setProperty(SUPPORT_HOST, SupportServer.HOST)
        System.setProperty(SUPPORT_PORT, port.toString())
    }

    companion object {
        const val SUPPORT_HOST = "discoverykit.support.host"
        const val SUPPORT_PORT = "discoverykit.support.port"

        /** The time server starts before the application, which asks it at its start. */
        @BeforeClass
        @JvmStatic
        fun startTimeServer() = StartProgram.startTimeServer()

        @AfterClass
        @JvmStatic
        fun stopTimeServer() = StartProgram.stopTimeServer()
    }
}
