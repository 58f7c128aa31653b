/*
 * Exercises the recording screen end to end on a landscape Robolectric device whose camera
 * session, encoder, display, recording monitor and audio capture are shadowed by CameraStandIn's
 * classes. Each test starts the app through RecordingRig.launch, sometimes with a free-storage
 * amount, no user, a front camera or user settings, and taps the record button. It then checks the
 * screen's views and dialogs, the presenter's state, and what the data managers, the upload queue
 * and PersonalDeviceManager have stored. Tests that queue videos start the service replacements
 * and stop them in finally, so uploads have somewhere to go.
 */
package com.draronor.discoverykit.usecases.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.BindingInstrumentation
import com.draronor.discoverykit.CameraStandIn
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.managers.AudioOnlySettings
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.managers.smartMike.DualAudioSettings
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractorImpl
import com.draronor.discoverykit.usecases.recording.RecordingRig.button
import com.draronor.discoverykit.usecases.recording.RecordingRig.dialog
import com.draronor.discoverykit.usecases.recording.RecordingRig.freeStorage
import com.draronor.discoverykit.usecases.recording.RecordingRig.idle
import com.draronor.discoverykit.usecases.recording.RecordingRig.launch
import com.draronor.discoverykit.usecases.recording.RecordingRig.record
import com.draronor.discoverykit.usecases.recording.RecordingRig.texts
import com.draronor.discoverykit.usecases.recording.RecordingRig.waitUntil
import com.draronor.discoverykit.usecases.recording.presentation.presenter.StoppedBy
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.SmartMikeEnabled
import com.draronor.discoverykit.utils.IrisQueue
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import replacement.Replacements

/** Recording jobs through the recording screen, on the camera, encoder and microphone stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w800dp-h450dp-land",
    shadows = [BindingInstrumentation::class, CameraStandIn.Session::class, CameraStandIn.Encoder::class,
        CameraStandIn.Display::class, CameraStandIn.RecordingMonitor::class, CameraStandIn.AudioTake::class]
)
/**
 * There are no rule or fields: each test launches its own activity through RecordingRig. Anything
 * that outlives a test, such as a running take's timer, has to be ended inside that test.
 */
class RecordingJobsTest {

    /** Recording starts only with 100 MB free; it stops when storage runs out on the way. */
    @Test
    fun theRecordButtonNeedsStorage() {
        // 99 MB is one below the 100 MB that recording needs, so the press must be refused with a
        // dialog.
        val activity = launch(freeMb = 99)
        button(activity).performClick()
        // texts gathers the dialog's view texts; the message only has to be among them.
        assertTrue(texts(dialog()!!.window!!.decorView).contains("Not enough storage"))
        // Dismissed so the refusal does not stay over the screen for the take below.
        dialog()!!.dismiss()
        assertFalse(activity.presenter.isRecording())

        // 1024 MB is well above the minimum, so this take starts.
        freeStorage(1024)
        record(activity)
        val video = activity.presenter.irisVideo!!
        // Free space is set from the file's size so far, integer MB. For a 3 MB file that is 2 × 3
        // + 15 = 21 MB, which the test expects to count as running out during the take.
        freeStorage(2 * File(video.localPath!!).length() / RecordingRig.MB + 15)
        // The title screen's edit field appears only once the take has stopped.
        waitUntil("the stop for low storage") { activity.findViewById<EditText>(R.id.custom_tittle_edit) != null }
        // Why the take stopped is kept in the metadata of the video's reflection.
        assertEquals(StoppedBy.MEMORY_LOW.str, video.reflection!!.chronosMetadata!!.stoppedBy)
        assertTrue(texts(dialog()!!.window!!.decorView).contains("Recording stopped"))
    }

    /** The landscape rule holds from sign-in on: turned to portrait before the first take, Record is refused. */
    @Test
    fun portraitBeforeTheFirstTakeIsRefused() {
        val activity = launch()
        // Waits for the user's reflection so that the press below is refused only for the
        // orientation.
        waitUntil("the user's reflection") { activity.presenter.currentReflection != null }
        // 90 degrees is fed to the listener as a turn to portrait.
        activity.orientationListener.onOrientationChanged(90)
        button(activity).performClick()
        // Gives the click's posted work a turn before the dialog is read.
        idle(Duration.ZERO)
        assertTrue(texts(dialog()!!.window!!.decorView).contains(activity.getString(R.string.recording_start_no_landscape_error)))
        assertFalse(activity.presenter.isRecording())
    }

    /** With no user on the device the button logs in instead of recording. */
    @Test
    fun withoutAUserTheButtonLogsIn() {
        // No user is stored, so the button carries the login label instead of the record one.
        val activity = launch(user = null)
        assertEquals(activity.getString(R.string.login_dialog_login_button), button(activity).text)
        button(activity).performClick()
        // The select-user dialog's add button showing means the press opened the sign-in.
        waitUntil("the sign-in") { activity.findViewById<View>(R.id.dialog_select_user_add) != null }
        assertFalse(activity.presenter.isRecording())
    }

    /** Turning the device while recording warns and records on; going to the background stops and keeps the video. */
    @Test
    fun theBackgroundStopsTheRecording() {
        val activity = launch()
        record(activity)
        val video = activity.presenter.irisVideo!!
        // The same turn as in the portrait test, but during a take it only warns and the take goes
        // on.
        activity.orientationListener.onOrientationChanged(90)
        waitUntil("the orientation warning") { activity.orientationView.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.orientation_warning_recording), activity.orientationView.txtOrientation.text)
        assertTrue(activity.presenter.isRecording())

        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause and then stop, in the order Android calls them when the app goes to the
        // background.
        instrumentation.callActivityOnPause(activity)
        instrumentation.callActivityOnStop(activity)
        waitUntil("the stopped recording") { !activity.presenter.isRecording() }
        assertEquals(StoppedBy.APP_PAUSED.str, video.reflection!!.chronosMetadata!!.stoppedBy)
        // The stored row stays marked as recorded, so the stopped take is kept rather than
        // discarded.
        assertEquals(true, runBlocking { IrisVideoDataManager(activity).videoById(video.id!!) }!!.isRecorded)
        assertTrue(File(video.localPath!!).length() > 0)
    }

    /**
     * The title screen after a recording: "<first> - Reflection N", the lesson code that the user requires, Next
     * queues the video and tells the app (Cancel and the per-user count: audioOnlyRecordsTakeAfterTake).
     */
    @Test
    fun titleANewRecording() {
        // the queue uploads what it gets: to the service replacement
        val replacements = Replacements.start()
        // The finally block stops the replacements even when an assertion fails, so they do not
        // carry into other tests.
        try {
            titleANewRecording(launch().also { activity ->
                val user = activity.presenter.userSelected!!.apply { lessonCodeRequired = IrisLoginSettings.SettingAvailability.REQUIRED }
                // Saved through the data manager, so the stored user carries the lesson-code
                // requirement and not only the presenter's object.
                runBlocking { IrisUserDataManager(activity).saveUser(user) }
            })
        } finally {
            replacements.stop()
        }
    }

    /** Two takes in one run (record, stop, Next on the title screen, twice): both videos are queued. */
    @Test
    fun twoTakesInOneRunAreQueued() {
        // the queue uploads what it gets: to the service replacement
        val replacements = Replacements.start()
        try {
            val activity = launch()
            // Two rounds; each looks for its own take's local path in the queue.
            repeat(2) {
                val take = recordAndStop(activity)
                activity.findViewById<View>(R.id.custom_tittle_btn_next)!!.performClick()
                // The title field disappearing marks the return to the recording screen.
                waitUntil("the recording screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) == null }
                assertTrue(IrisQueue.getInstance().allVideos.any { it.localPath == take.localPath })
            }
        } finally {
            replacements.stop()
        }
    }

    private fun titleANewRecording(activity: RecordingActivity) {
        // Collects the action of every broadcast received, so the test can check that exactly one
        // came.
        val saved = mutableListOf<String>()
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { saved += intent.action!! }
        }, IntentFilter(CustomizeTitleInteractorImpl.BROADCAST_VIDEO_SAVED))
        // The helper returns the take's video once the title screen has filled in its title.
        val second = recordAndStop(activity)
        // The default title is the user's first name and the per-user count, here 1 for the first
        // take.
        assertEquals("Anna - Reflection 1", activity.findViewById<EditText>(R.id.custom_tittle_edit)!!.text.toString())
        val lessonCode = activity.findViewById<EditText>(R.id.custom_title_lesson_code)!!
        assertEquals(View.VISIBLE, lessonCode.visibility)
        // Next with an empty lesson code must show the missing-code error and queue nothing.
        activity.findViewById<View>(R.id.custom_tittle_btn_next)!!.performClick()
        idle(Duration.ZERO)
        assertEquals(activity.getString(R.string.customize_error_missing_lesson_code),
            activity.findViewById<TextView>(R.id.custom_title_error_message)!!.text)
        assertFalse(IrisQueue.getInstance().allVideos.any { it.localPath == second.localPath })

        // Any non-empty code lets Next pass.
        lessonCode.setText("L-7")
        activity.findViewById<View>(R.id.custom_tittle_btn_next)!!.performClick()
        waitUntil("the recording screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) == null }
        assertTrue(IrisQueue.getInstance().allVideos.any { it.localPath == second.localPath })
        // Exactly one saved broadcast arrives, and only from the Next that succeeded.
        assertEquals(listOf(CustomizeTitleInteractorImpl.BROADCAST_VIDEO_SAVED), saved)
        val reflection = runBlocking { IrisReflectionDataManager(activity).reflectionFromVideo(second) }!!
        // Title and lesson code are both stored on the take's reflection.
        assertEquals("Anna - Reflection 1" to "L-7", reflection.tittle to reflection.lessonCode)
    }

    /**
     * Audio only, where the remote flag allows it: switched on in the recording settings (stored), two takes in a
     * row through MediaRecorder, titled by the per-user count, each cancelled (deleted) on the title screen; the
     * level meter follows the microphone before and while recording; a turned device can't start one.
     */
    @Test
    fun audioOnlyRecordsTakeAfterTake() {
        // setDefaultsAsync returns a task; the flag has to be in place before launch so the
        // settings offer audio only.
        val flag = Firebase.remoteConfig.setDefaultsAsync(mapOf(AudioOnlySettings.audioOnlyKey to true))
        waitUntil("the remote flag") { flag.isComplete }
        val activity = launch()
        CameraStandIn.Microphone.level = 0.5
        // At half the microphone's level the built-in source's meter reads 45 to 55, a range that
        // allows for rounding around 50.
        assertTrue(activity.presenter.audioSources.builtinSource!!.currentLevel() in 45..55)
        activity.findViewById<View>(R.id.btn_recording_settings)!!.performClick()
        waitUntil("the recording settings") { activity.findViewById<View>(R.id.recording_settings_radio_group_only_audio_on)?.isShown == true }
        activity.findViewById<View>(R.id.recording_settings_radio_group_only_audio_on)!!.performClick()
        waitUntil("audio only") { activity.presenter.onlyAudioEnabled }
        // The choice is stored, not just applied to the presenter.
        assertEquals(true, PersonalDeviceManager(activity).getRecordingOption<RecordingOptionOnlyAudio>().enabled)
        // The same settings button closes the panel again.
        activity.findViewById<View>(R.id.btn_recording_settings)!!.performClick()
        idle(Duration.ZERO)

        // Take 0 and take 1 are titled Reflection 1 and 2: the count goes up even though each take
        // is deleted.
        repeat(2) { take ->
            record(activity)
            val video = activity.presenter.irisVideo!!
            // While recording, the level has to keep following the microphone through the
            // recorder.
            waitUntil("the recorder's level") { activity.presenter.audioSources.builtinSource!!.currentLevel() in 45..55 }
            button(activity).performClick()
            waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit)?.text?.isNotEmpty() == true }
            val reflection = runBlocking { IrisReflectionDataManager(activity).reflectionFromVideo(video) }!!
            assertEquals("Anna - Reflection ${take + 1}", reflection.tittle)
            assertEquals(true, video.reflection!!.chronosMetadata!!.audioOnly)
            assertTrue(File(video.localPath!!).length() > 0)
            // Cancel asks first; accepting deletes the file and then the video row.
            activity.findViewById<View>(R.id.custom_tittle_btn_cancel)!!.performClick()
            idle(Duration.ZERO)
            dialog()!!.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
            waitUntil("the deleted take") { !File(video.localPath!!).exists() }
            waitUntil("the deleted row") { runBlocking { IrisVideoDataManager(activity).videoById(video.id!!) } == null }
            waitUntil("the recording screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) == null }
        }

        // recording starts only in landscape
        activity.orientationListener.onOrientationChanged(90)
        button(activity).performClick()
        idle(Duration.ZERO)
        assertTrue(texts(dialog()!!.window!!.decorView).contains(activity.getString(R.string.recording_start_no_landscape_error)))
        assertFalse(activity.presenter.isRecording())
    }

    /**
     * The recording settings reach the recording screen and are stored: fade screen, mic prompt, preview fit/fill,
     * dual mic (its remote flag on; audio only hidden without its flag), anonymise, quality (LOW asks, above the
     * user's limit can't be picked).
     */
    @Test
    fun recordingSettingsReachTheScreenAndAreStored() {
        // Only the dual-mic flag is set, so the audio-only layout must stay hidden.
        val flag = Firebase.remoteConfig.setDefaultsAsync(mapOf(DualAudioSettings.dualAudioKey to true))
        waitUntil("the remote flag") { flag.isComplete }
        // The user's quality limit is MEDIUM, so HIGH must be offered but not selectable.
        val activity = launch { limitVideoQuality = VideoQuality.MEDIUM }
        val device = PersonalDeviceManager(activity)
        // Every tap is followed by an idle, so the option is stored before it is read.
        fun tap(id: Int) {
            activity.findViewById<View>(id)!!.performClick()
            idle(Duration.ZERO)
        }
        tap(R.id.btn_recording_settings)
        waitUntil("the recording settings") { activity.findViewById<View>(R.id.recording_settings_radio_group_screen_fade_on)?.isShown == true }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.recording_settings_only_audio_layout)!!.visibility)

        tap(R.id.recording_settings_radio_group_screen_fade_on)
        assertEquals(true, device.getRecordingOption<RecordingOptionFadeScreen>().enabled)
        tap(R.id.recording_settings_radio_group_micprompt_off)
        assertEquals(false, device.getRecordingOption<MicPromptEnabled>().enabled)
        tap(R.id.recording_settings_radio_group_preview_off)
        assertEquals(false, device.getRecordingOption<ActualPreviewEnabled>().enabled)
        // With the actual preview off, the view finder switches to fill-center scaling.
        waitUntil("the filled preview") { activity.findViewById<PreviewView>(R.id.viewFinder)!!.scaleType == PreviewView.ScaleType.FILL_CENTER }
        tap(R.id.recording_settings_radio_group_dualmic_on)
        assertEquals(true, device.getRecordingOption<SmartMikeEnabled>().enabled)

        // recording: no microphone prompt, the screen fades
        tap(R.id.btn_recording_settings)
        // The settings panel is closed once no fragment is visible.
        waitUntil("the recording screen") { activity.supportFragmentManager.fragments.none { it.isVisible } }
        button(activity).performClick()
        // A non-empty file shows the encoder is writing, past the point where a microphone prompt
        // would show.
        waitUntil("the recording") { activity.presenter.irisVideo?.localPath?.let { File(it).length() > 0 } == true }
        // With the mic prompt off, no dialog opens for the take.
        assertNull(dialog())
        // Fade on: the overlay has to pass half opacity during the take.
        waitUntil("the fade") { activity.findViewById<View>(R.id.recording_fade)!!.alpha > 0.5f }
        button(activity).performClick()
        waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit)?.text?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.custom_tittle_btn_cancel)!!.performClick()
        idle(Duration.ZERO)
        // The take is cancelled and deleted, so the settings that follow apply to an idle screen.
        dialog()!!.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        waitUntil("the recording screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) == null }

        tap(R.id.btn_recording_settings)
        waitUntil("the recording settings") { activity.findViewById<View>(R.id.recording_settings_radio_group_anon_on)?.isShown == true }
        tap(R.id.recording_settings_radio_group_anon_on)
        waitUntil("anonymised") { activity.presenter.anonymised }

        tap(R.id.recording_settings_quality_item)
        waitUntil("the qualities") { activity.findViewById<ListView>(R.id.resolutions_recycler)?.isShown == true }
        val list = activity.findViewById<ListView>(R.id.resolutions_recycler)!!
        // The qualities are read from the adapter, so positions are found by value and not by a
        // fixed order.
        val qualities = (0 until list.adapter.count).map { list.adapter.getItem(it) as VideoQuality }
        assertFalse(list.adapter.isEnabled(qualities.indexOf(VideoQuality.HIGH)))
        // Picking LOW opens a warning dialog that has to be accepted before the presenter takes
        // it.
        list.performItemClick(list, qualities.indexOf(VideoQuality.LOW), 0)
        idle(Duration.ZERO)
        assertTrue(texts(dialog()!!.window!!.decorView).contains(activity.getString(R.string.resolutions_low_res_alert)))
        dialog()!!.findViewById<View>(R.id.dialog_choose_accept)!!.performClick()
        waitUntil("the low quality") { activity.presenter.qualitySelected == VideoQuality.LOW }
    }

    /** On a device with two cameras the user switches from the back camera to the front one: stored, and it records. */
    @Test
    fun theFrontCameraIsChosenInTheSettings() {
        // Stored as off before launch, so the screen opens on the back camera.
        val device = PersonalDeviceManager(ApplicationProvider.getApplicationContext())
        device.setRecordingOption(RecordingOptionFrontCamera().apply { enabled = false })
        val activity = launch(frontCamera = true)
        val provider = ProcessCameraProvider.getInstance(activity).get()
        // A camera counts as open only when its state type is OPEN; no state yet counts as not
        // open.
        fun open(lens: CameraSelector) = provider.getCameraInfo(lens).cameraState.value?.type == CameraState.Type.OPEN
        waitUntil("the back camera") { open(CameraSelector.DEFAULT_BACK_CAMERA) }
        activity.findViewById<View>(R.id.btn_recording_settings)!!.performClick()
        waitUntil("the recording settings") { activity.findViewById<View>(R.id.recording_settings_radio_group_front)?.isShown == true }
        activity.findViewById<View>(R.id.recording_settings_radio_group_front)!!.performClick()
        idle(Duration.ZERO)
        assertEquals(true, device.getRecordingOption<RecordingOptionFrontCamera>().enabled)
        activity.findViewById<View>(R.id.btn_recording_settings)!!.performClick()
        // The front camera opens and the back one closes; both are never bound at once.
        waitUntil("the front camera") { open(CameraSelector.DEFAULT_FRONT_CAMERA) && !open(CameraSelector.DEFAULT_BACK_CAMERA) }
        record(activity)
        assertTrue(open(CameraSelector.DEFAULT_FRONT_CAMERA))
        // The take's metadata names the camera it used.
        assertEquals("front", activity.presenter.irisVideo!!.reflection!!.chronosMetadata!!.camera)
        // the take ends with the test: its file-size timer would tick on in later tests, on their main looper
        button(activity).performClick()
        // The stop is only pressed here; this wait ensures the take has really ended before the
        // test returns.
        waitUntil("the stopped take") { !activity.presenter.isRecording() }
    }

    private fun recordAndStop(activity: RecordingActivity): IrisVideo {
        record(activity)
        // The video is read during the take, before the stop press.
        val video = activity.presenter.irisVideo!!
        button(activity).performClick()
        // The wait is for a non-empty title, not just the field, so the default title is already
        // there.
        waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit)?.text?.isNotEmpty() == true }
        return video
    }

    /** Record, stop: the file, its video row linked to the new reflection, then the title screen. */
    @Test
    fun recordAndStop() {
        val activity = launch()
        // The button's label flips between start and stop with the take.
        assertEquals(activity.getString(R.string.start_recording), button(activity).text)
        record(activity)
        assertEquals(activity.getString(R.string.stop_recording), button(activity).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recording_txt_time)!!.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recording_indicator)!!.visibility)
        val video = activity.presenter.irisVideo!!
        // Kept so the stored row's reflection id can be compared with it after the stop.
        val reflection = activity.presenter.currentReflection!!

        button(activity).performClick()
        waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit) != null }
        assertEquals(activity.getString(R.string.start_recording), button(activity).text)
        assertTrue(File(video.localPath!!).length() > 0)
        val stored = runBlocking { IrisVideoDataManager(activity).videoById(video.id!!) }!!
        assertEquals(video.localPath, stored.localPath)
        assertEquals(true, stored.isRecorded)
        // The link is checked both ways: the row's reflection id, and the reflection found from
        // the row.
        assertEquals(reflection.id, stored.reflectionId)
        assertEquals(reflection.id, runBlocking { IrisReflectionDataManager(activity).reflectionFromVideo(stored) }?.id)
    }
}
