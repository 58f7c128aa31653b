package com.draronor.discoverykit.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.data.sso.OAuthWebActivity
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters.UploadsRecyclerAdapter
import java.util.Date
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.R
import com.draronor.discoverykit.StartProgram
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkManager
import com.draronor.discoverykit.usecases.login.SignInRig
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import replacement.Replacements

/**
 * The upload tests' device: the service and S3 replacements, the app started as Android starts it, videos recorded
 * through the recording screen's own stop path, and waits that run the main looper while the app's threads work.
 * Robolectric gives each test a new application but keeps the process's static state, so the queue's singletons
 * live on from earlier tests: launch() takes the videos they left out of the queue, as a fresh process starts empty.
 */
class UploadRig {
    val replacements = Replacements.start()
    lateinit var activity: RecordingActivity

    fun launch(): RecordingActivity {
        activity = StartProgram.launch() as RecordingActivity
        IrisQueue.getInstance().allVideos.forEach {
            IrisUploader.getInstance().remove(it)
            IrisQueue.getInstance().remove(it)
        }
        return activity
    }

    fun stop() = replacements.stop()

    /** Uploads wait: the device is on mobile data, which the user has been asked about and refused for uploads. */
    fun holdUploads() {
        val mobile = MobileNetworkManager.getInstance()
        mobile.isMobileNetworkEnabled = false
        mobile.mobileNetworkPermissionAsked = true
    }

    fun login(username: String, password: String = username.replaceFirstChar { it.uppercase() } + "-pass-1"): IrisUser =
        (runBlocking { LoginManager(activity).login2(username, password) } as Result.Ok).value

    /**
     * Records as the recorder's callbacks do: a video of the user's current reflection, the file written where the
     * recorder writes, started and stopped; then Next on the title screen queues it. Returns the queued video.
     */
    fun record(user: IrisUser, bytes: ByteArray = ByteArray(200_000) { (it * 31 + it / 7).toByte() }): IrisVideo {
        // each recording gets its own file name (the app names files by the clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val presenter = activity.presenter
        presenter.authenticatedUser(user)
        idle()
        presenter.irisVideo = runBlocking { presenter.interactor.createNewVideo(user, presenter.setupCurrentReflection(user)) }
        val path = UrlHelper.generateVideoFilePath(activity, user = user)
        File(path).writeBytes(bytes)
        presenter.startedRecording(path, null, null)
        presenter.stoppedRecording(path)
        waitUntil("the title screen") { activity.findViewById<EditText>(R.id.custom_tittle_edit)?.text?.isNotEmpty() == true }
        activity.findViewById<View>(R.id.custom_tittle_btn_next)!!.performClick()
        waitUntil("the queued video") { IrisQueue.getInstance().allVideos.any { it.localPath == path } }
        return IrisQueue.getInstance().allVideos.first { it.localPath == path }
    }

    /** A video of no user (its user was taken off the device), queued as the recording screen queues one. */
    fun recordWithoutUser(): IrisVideo {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val videos = IrisVideoDataManager(activity)
        val video = runBlocking {
            videos.new().also { video ->
                val reflection = IrisReflectionDataManager(activity).new(video)
                ChronosMetaManager(activity).new(reflection)
                video.localPath = UrlHelper.generateVideoFilePath(activity)
                File(video.localPath!!).writeBytes(ByteArray(50_000) { it.toByte() })
                video.setRecordStartDate(Date())
                video.setRecordStopDate(Date())
                videos.updateVideoWithReflection(video, reflection)
            }
        }
        IrisQueue.getInstance().add(video)
        return video
    }

    /** Opens the uploads list from the recording screen's upload progress; returns its list. */
    fun openUploads(): RecyclerView {
        activity.currentProgressBar.progressView.performClick()
        waitUntil("the uploads list") { activity.findViewById<RecyclerView>(R.id.uploads_recycler)?.isShown == true }
        return activity.findViewById(R.id.uploads_recycler)!!
    }

    /** The row of a video in the uploads list. */
    fun row(list: RecyclerView, video: IrisVideo): View {
        waitUntil("the row") { list.findViewHolderForAdapterPosition(position(list, video)) != null }
        return list.findViewHolderForAdapterPosition(position(list, video))!!.itemView
    }

    fun position(list: RecyclerView, video: IrisVideo) =
        (list.adapter as UploadsRecyclerAdapter).dataset.indexOfFirst { it === video }

    /** Drags a row leftwards across the list, as a finger does. */
    fun swipeLeft(list: RecyclerView, video: IrisVideo) {
        val item = row(list, video)
        val y = item.top + item.height / 2f
        val start = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, item.right - 5f, y, 0))
        for (step in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10L, MotionEvent.ACTION_MOVE, item.right - 5f - step * item.width / 10f, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, item.left.toFloat(), y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Opens a video's upload detail from its row in the uploads list. */
    fun openDetail(video: IrisVideo) {
        row(openUploads(), video).performClick()
        waitUntil("the upload detail") { activity.findViewById<View>(R.id.uploadDetailOptions)?.isShown == true }
    }

    /** The detail rows, title to value, each bound by the screen's own adapter. */
    fun detailRows(): Map<String, String> {
        val list = activity.findViewById<RecyclerView>(R.id.uploadDetailRecyclerItems)!!
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).apply { adapter.bindViewHolder(this, it) }.itemView }
            .associate {
                it.findViewById<TextView>(R.id.upload_detail_item_title)!!.text.toString() to
                    it.findViewById<TextView>(R.id.upload_detail_item_value)!!.text.toString()
            }
    }

    /** Manual upload from the settings menu, the video picker answered with a copy of the given bytes. */
    fun manualUpload(user: IrisUser, bytes: ByteArray = ByteArray(120_000) { (it % 251).toByte() }) {
        activity.presenter.authenticatedUser(user)
        idle()
        activity.findViewById<View>(R.id.btn_camera_settings)!!.performClick()
        idle()
        menu("Manual Upload")
        waitUntil("the picker or a refusal") { shadowOf(activity).peekNextStartedActivityForResult() != null || ShadowDialog.getLatestDialog()?.isShowing == true }
        val picker = shadowOf(activity).nextStartedActivityForResult ?: return
        val picked = File(activity.cacheDir, "picked.mp4").apply { writeBytes(bytes) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
    }

    /**
     * Signs in on the sign-in service stand-in's page, which the app opened for a provider: the page's own steps
     * (loading it, posting its form) are done here, then its web view follows the redirect back to the app.
     */
    fun signInAtProvider(identity: String) {
        var started: Intent? = null
        waitUntil("the sign-in page") {
            started = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == OAuthWebActivity::class.java.name }
            started != null
        }
        SignInRig.signInOnPage(activity, started!!, identity)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    /** The dialog on top, once it shows. */
    fun dialog(what: String): Dialog {
        waitUntil(what) { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** The texts a dialog shows. */
    fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    private fun texts(view: View): List<String> = (if (view is TextView) listOf(view.text.toString()) else emptyList()) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())

    /** Taps an entry of the settings menu. */
    fun menu(title: String) {
        val list = activity.findViewById<ListView>(R.id.camera_settings_list_view)!!
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as Action).title == title }
        list.performItemClick(list, position, 0)
        idle()
    }

    /** Types into the dialog's field and taps its button. */
    fun answer(dialog: Dialog, field: Int, text: String, button: Int) {
        dialog.findViewById<EditText>(field)!!.setText(text)
        dialog.findViewById<View>(button)!!.performClick()
        idle()
    }
}
