package com.draronor.discoverykit.usecases.recording

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.test.core.app.ApplicationProvider
import com.draronor.discoverykit.CameraStandIn
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The recording tests' device: free storage, the microphone stand-in, a user signed in on this device as a past
 * login leaves it, the app started as Android starts it, and waits that run the main looper in step with the clock
 * while the camera, encoder and microphone threads work.
 */
object RecordingRig {
    const val MB = 1024L * 1024

    /** Starts the app with [user] (when given) as this device's user; [freeMb] of free storage; a front camera too, when [frontCamera]. */
    fun launch(user: String? = "anna", freeMb: Long = 1024, frontCamera: Boolean = false, setUp: IrisUser.() -> Unit = {}): RecordingActivity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        freeStorage(freeMb)
        ShadowAudioRecord.setSourceProvider { CameraStandIn.Microphone(it) }
        CameraStandIn.Microphone.level = 0.0
        // frames come with the clock, 60 a second, as on a screen (an unpaused Choreographer runs an endless
        // animation, such as the blinking recording indicator, within one message)
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // CameraX's provider is the process's, made for an earlier test's application: it goes, as with a new process
        val provider = ProcessCameraProvider.getInstance(context)
        waitUntil("CameraX") { provider.isDone }
        val shutdown = provider.get().shutdownAsync()
        waitUntil("CameraX's shutdown") { shutdown.isDone }
        val device = PersonalDeviceManager(context)
        device.firstRunDone()
        if (user != null) {
            runBlocking {
                IrisUserDataManager(context).let { users ->
                    users.new(user).also { it.firstName = user.replaceFirstChar { c -> c.uppercase() }; it.setUp(); users.saveUser(it) }
                }
            }
            device.savePersonalDeviceCredentials(user, null)
        }
        val activity = StartProgram.launch(frontCamera) as RecordingActivity
        // CameraX binds the recorder on its own threads, in real time: the screen is ready once its preview streams
        val preview = activity.findViewById<PreviewView>(R.id.viewFinder)!!
        waitUntil("the preview") { preview.previewStreamState.value == PreviewView.StreamState.STREAMING }
        return activity
    }

    fun freeStorage(mb: Long) = ShadowStatFs.registerStats(File("/"), (4 * 1024 * MB / 4096).toInt(), (mb * MB / 4096).toInt(), (mb * MB / 4096).toInt())

    fun button(activity: RecordingActivity) = activity.findViewById<TextView>(R.id.btn_start_recording)!!

    /** Taps record, takes the built-in microphone when asked (an upload prompt may show over it), and waits until the recorder has started. */
    fun record(activity: RecordingActivity) {
        button(activity).performClick()
        idle(Duration.ZERO)
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && "No microphone connected" in texts(it.window!!.decorView) }
            ?.findViewById<View>(R.id.dialog_choose_accept)?.performClick()
        waitUntil("the recording") { activity.presenter.irisVideo?.localPath?.let { File(it).length() > 0 } == true }
    }

    /** Runs the main looper and its clock while the app's threads work, until [condition] holds. */
    fun waitUntil(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(Duration.ofMillis(30))
            Thread.sleep(30)
        }
        idle(Duration.ZERO)
    }

    /** Lets [millis] pass on the clock and in real time. */
    fun pass(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle(Duration.ofMillis(30))
            Thread.sleep(30)
        }
    }

    fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** The dialog on top, when one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun texts(view: View): List<String> = (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
        ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())
}
