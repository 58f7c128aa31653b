/*
 * Runs a remote support session through the Lantarex SDK and publishes its state in status
 * (DISCONNECTED, CONNECTING, CONNECTED). registerCallbacks prepares the screen-capture launcher.
 * startLantarexSession then starts the scraper foreground service, directly or after capture
 * consent on API 30+, adds a floating banner, creates the SDK session once and starts it on a
 * background thread. SDK delegate callbacks move the status, show prompts and request permissions,
 * and their results come back through activityResult. stopSession, a confirmed banner tap or a
 * failed start removes the banner, resets status and stops the service, using the activity held in
 * weakActivity.
 */
package com.draronor.discoverykit.managers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.lantarex.android.scccommon.SpecialActionHandler
import com.lantarex.android.scccommon.sysinfo.SysInfoCategories
import com.lantarex.android.sdk.LantarexSession
import com.lantarex.android.sdk.LantarexSessionDelegate
import com.lantarex.android.sdk.LantarexSessionSingleton
import com.lantarex.android.sdk.PromptSelection
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.customviews.FloatingView
import com.draronor.discoverykit.services.LantarexSessionScrapperService
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.GenericPromptDialog
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.ViewUtils
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference
import kotlin.concurrent.thread

/**
 * Serves as the SDK delegate passed to createLantarexSession, so the SDK reports connection
 * events, prompts and permission requests to this same object.
 */
class IrisLantarexManager: LantarexSessionDelegate {

    companion object {
        val instance = IrisLantarexManager()
    }

    /**
     * A BehaviorSubject replays its latest value to new subscribers, and startLantarexSession
     * reads its current value as a guard against starting twice.
     */
    val status = BehaviorSubject.createDefault(LantarexStatus.DISCONNECTED)
    /**
     * Request codes that activityResult uses to route results: STORAGE_PROMPT_ID goes with the
     * storage intent and SCRAPER_PROMPT_ID with promptScraperPermission.
     */
    private val STORAGE_PROMPT_ID = 2
    private val SCRAPER_PROMPT_ID = 1
    private val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469
    /**
     * Held weakly so this long-lived manager does not keep a finished activity alive;
     * removeOverlapedBanner and sessionDidDisconnect read it.
     */
    private var weakActivity: WeakReference<AppCompatActivity>? = null
    /**
     * Created lazily on the first start and then reused by later sessions.
     */
    var lantarexSession: LantarexSession? = null
    /**
     * Non-null exactly while a banner is attached, which is how showOverlapedBanner avoids adding
     * a second one.
     */
    var lantarexFloatingView: FloatingView? = null
    private lateinit var mediaProjectionPermissionLauncher: ActivityResultLauncher<Intent>

    /**
     * Must run before the activity reaches STARTED, as AndroidX requires for
     * registerForActivityResult. On API 30+ startLantarexSession uses this launcher, and calling it
     * before this method throws UninitializedPropertyAccessException.
     */
    fun registerCallbacks(activity: AppCompatActivity) {
        mediaProjectionPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        )
        { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled consent or a result without data starts no service, while the
                // session thread that startLantarexSession launched keeps running anyway.
                val data = result.data
                if (data != null) {
                    val lantarexSessionScrapperServiceIntent =
                        Intent(activity, LantarexSessionScrapperService::class.java)
                    ContextCompat.startForegroundService(activity, lantarexSessionScrapperServiceIntent)
                }
            }
        }
    }

    fun startLantarexSession(activity: AppCompatActivity) {
        // Stored before the guard, so even an ignored call updates the activity later used to
        // remove the banner.
        weakActivity = WeakReference(activity)
        // A second call while CONNECTING or CONNECTED, such as a repeated tap, does nothing beyond
        // replacing weakActivity.
        if (status.value != LantarexStatus.DISCONNECTED) {
            return
        }
        // Runs after the status check, so capture is requested (API 30+) or the service started
        // only when no session is active.
        startForegroundService(activity)
        showOverlapedBanner(activity)
        // Set synchronously on the caller's thread, so a call made right after this one already
        // returns at the guard.
        status.onNext(LantarexStatus.CONNECTING)
        if (lantarexSession == null) {
            // Host and port come from system properties, with fallbacks; a non-numeric port
            // property makes toInt throw NumberFormatException here, on the caller's thread.
            lantarexSession = LantarexSessionSingleton.createLantarexSession(
                    DraroNorApplication.instance as Application,
                    "examplecompany",
                    System.getProperty("discoverykit.support.host") ?: "support.examplecompany.example",
                    System.getProperty("discoverykit.support.port")?.toInt() ?: 443,
                    this)
        }
        // Called on every start so that a reused session is bound to the activity now running.
        lantarexSession?.setRunningActivity(activity)

        // The session is started on a background thread
        thread {
            try {
                // Any exception from startWithIssueId resets status, then undoes the banner and
                // the service on the UI thread before showing the error.
                lantarexSession?.startWithIssueId("discoverykit_issue")
            } catch (e: Exception) {
                // RxJava delivers onNext on the calling thread, so subscribers see this change on
                // the background thread unless they switch schedulers.
                status.onNext(LantarexStatus.DISCONNECTED)
                activity.runOnUiThread(Runnable {
                    removeOverlapedBanner()
                    stopForegroundService(activity)
                    val lantarexError = Error(e.localizedMessage)
                    Alerts.showError(activity, lantarexError)
                })
            }
        }
    }

    /**
     * The consent result reaches the callback set up in registerCallbacks, and that callback is
     * what starts the scraper service.
     */
    private fun requestMediaProjectionPermission(activity: AppCompatActivity) {
        //mediaprojection
        val mediaProjectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val intent = mediaProjectionManager.createScreenCaptureIntent()
        mediaProjectionPermissionLauncher.launch(intent)
    }

    /**
     * Below API 30 the service starts at once, with no capture consent asked.
     */
    private fun startForegroundService(activity: AppCompatActivity) {
        // On API 30+ the service is started once screen capture has been granted
        if (Build.VERSION.SDK_INT >= 30)
            requestMediaProjectionPermission(activity)
        else {
            val lantarexSessionScrapperServiceIntent =
                    Intent(activity, LantarexSessionScrapperService::class.java)
            ContextCompat.startForegroundService(activity, lantarexSessionScrapperServiceIntent)
        }
    }

    /**
     * Stopping a service that is not running has no effect, so the failure path and stopSession
     * can both call this.
     */
    private fun stopForegroundService(activity: AppCompatActivity) {
        val lantarexSessionScrapperServiceIntent =
            Intent(activity, LantarexSessionScrapperService::class.java)
        activity.stopService(lantarexSessionScrapperServiceIntent)
    }

    /**
     * The SDK's exceptions are swallowed so that cleanup always goes on to remove the banner,
     * reset status and stop the service, even with no session.
     */
    fun stopSession(activity: AppCompatActivity) {
        try {
            lantarexSession?.endSession()
        } catch (ignore: Exception) {
        }
        removeOverlapedBanner()
        status.onNext(LantarexStatus.DISCONNECTED)
        stopForegroundService(activity)
    }

    /**
     * The activity must contain recording_mainLayout; otherwise the !! below throws
     * NullPointerException.
     */
    fun showOverlapedBanner(activity: AppCompatActivity) {
        if (lantarexFloatingView!=null)
            return
        lantarexFloatingView = FloatingView(activity)
        lantarexFloatingView!!.setOnClickListener{
            onSessionTapped(activity)
        }
        // The bottom margin is the navigation bar height on API 30+ and 0 below, since Point()
        // starts at (0, 0).
        val windowFacade = if (Build.VERSION.SDK_INT >= 30) ViewUtils.getNavigationBarSize(activity) else Point()
        val navigationBarStats = windowFacade.y
        val mainLayout = activity.findViewById<ConstraintLayout>(R.id.recording_mainLayout)!!
        val cs = ConstraintSet()
        lantarexFloatingView!!.id = View.generateViewId()
        // Added as the last child, so it is drawn above the other children.
        mainLayout.addView(lantarexFloatingView, mainLayout.childCount)
        // A 70dp square; for example, density 2.75 gives 192.5, truncated to 192 px.
        val pxBanner = (70 * activity.resources.displayMetrics.density).toInt()
        lantarexFloatingView!!.layoutParams = ConstraintLayout.LayoutParams(pxBanner, pxBanner)
        // Cloning the existing constraints first keeps the other children's layout when applyTo
        // rewrites the set.
        cs.clone(mainLayout)
        cs.connect(lantarexFloatingView!!.id, ConstraintSet.BOTTOM, mainLayout.id, ConstraintSet.BOTTOM, navigationBarStats)
        // Attaching both start and end to the parent with zero margins centers the banner
        // horizontally.
        cs.connect(lantarexFloatingView!!.id, ConstraintSet.START, mainLayout.id, ConstraintSet.START, 0)
        cs.connect(lantarexFloatingView!!.id, ConstraintSet.END, mainLayout.id, ConstraintSet.END, 0)
        cs.applyTo(mainLayout)
    }

    fun removeOverlapedBanner() {
        // Returns early, leaving lantarexFloatingView set, when the activity has been collected or
        // lacks the layout.
        val act = weakActivity?.get()?: return
        val mConstraintLayout = act.findViewById<ConstraintLayout>(R.id.recording_mainLayout)?: return
        lantarexFloatingView?.let {
            mConstraintLayout.removeView(lantarexFloatingView)
            lantarexFloatingView = null
        }
    }

    /**
     * Shows a confirmation on the app's current activity, or nothing if there is none; confirming
     * calls stopSession with the activity captured when the banner was made.
     */
    private fun onSessionTapped(activity: AppCompatActivity){
        val currentActivity = DraroNorApplication.instance.currentActivity ?: return
        val title = currentActivity.resources.getString(R.string.support_lantarex_cancel_prompt_text)
        Alerts.showChooseError(
                currentActivity,
                title,
                null,
                {stopSession(activity)},
                {}
        )
    }
    /**
     * Adds no extra system-info categories; getSpecialActionHandlers likewise returns an empty
     * list and getSessionUser a fixed name.
     */
    override fun getAdditionalSysInfoCategories(): SysInfoCategories {
        return SysInfoCategories()
    }

    /**
     * Resets status so startLantarexSession can run again. The foreground service is not stopped
     * here.
     */
    override fun sessionDidDisconnect() {
        // The SDK calls this from its own threads; the banner is a view, removed on the UI thread.
        weakActivity?.get()?.runOnUiThread { removeOverlapedBanner() }
        status.onNext(LantarexStatus.DISCONNECTED)
    }

    override fun getSpecialActionHandlers(): MutableList<SpecialActionHandler> {
        return ArrayList()
    }

    override fun getSessionUser(): String {
        return "dkUser"
    }

    override fun didReceiveUrlPush(s: String?) {

    }

    override fun annotationsEnded() {

    }

    override fun didReceiveChatMessage(s: String?) {

    }

    override fun repDidDisconnect() {

    }

    override fun repDidConnect() {

    }

    override fun screenSharingStarted() {

    }

    override fun showPrompt(
        prompt: String?,
        choices: MutableList<String>?,
        defaultChoice: Int,
        completionHandler: PromptSelection?
    ) {
        // A null choices list from the SDK throws here.
        val promptChoices = choices!!
        // The dialog's index is shifted by one before reaching the SDK, so which 0 reports 1 and
        // which 2 reports 3.
        val onClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, which ->
                completionHandler?.buttonSelected(which + 1)
            }
        // The SDK calls this from its reader thread; the dialog is shown on the UI thread.
        val activity = DraroNorApplication.instance.currentActivity!!
        activity.runOnUiThread {
            GenericPromptDialog(prompt, promptChoices, onClickListener, activity, 0).show()
        }
    }

    override fun sessionDidConnect() {
        // The consent result must be passed to activityResult, which hands it to
        // grantScraperPermission.
        lantarexSession?.promptScraperPermission(
            DraroNorApplication.instance.currentActivity,
            SCRAPER_PROMPT_ID
        )
        // Set to CONNECTED once the prompt is requested, not once it is granted.
        status.onNext(LantarexStatus.CONNECTED)
    }

    override fun getSessionDevice(): String {
        // ANDROID_ID is a per-device value, scoped on API 26+ to the app's signing key.
        return Settings.Secure.getString(DraroNorApplication.instance.contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun annotationsStarted() {

    }

    /**
     * Launches the SDK's intent under STORAGE_PROMPT_ID, or does nothing when no activity is
     * current.
     */
    override fun storagePermissionRequested(intent: Intent?) {
        val act = DraroNorApplication.instance.currentActivity
        if (act != null)
            act.startActivityForResult(
                intent,
                STORAGE_PROMPT_ID
            )
    }

    override fun sessionReconnectSucceeded() {

    }

    override fun sessionReconnectStart() {

    }

    override fun screenSharingStopped() {

    }

    /**
     * Results for any other request code are ignored.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SCRAPER_PROMPT_ID)
            lantarexSession?.grantScraperPermission(resultCode, data)
        else if (requestCode == STORAGE_PROMPT_ID)
            lantarexSession?.grantStoragePermission(data)
    }

}
