/*
 * Coordinates the recording screen's domain work: it creates and persists users, reflections,
 * videos and their metadata through the data managers, reports upload-queue counts, storage and
 * Bluetooth microphone state, and runs a re-authentication countdown. Results and events go back
 * through the optional output, so calls made before output is set are silently dropped. Bluetooth
 * callbacks and queue alerts are wired once in the constructor and live as long as the instance.
 * The timer is driven by userSet and onStartedRecording, and each start cancels any earlier job so
 * at most one countdown runs.
 */
package com.draronor.discoverykit.usecases.recording.domain

import android.content.BroadcastReceiver
import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BluetoothHelperListener
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisNotificationsManager
import com.draronor.discoverykit.managers.LocationDelegate
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.managers.smartMike.ExternalMic
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.AlertMsg
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.HeadsetUtils
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.StorageIrisManager
import com.draronor.discoverykit.utils.batteryLevel
import com.draronor.discoverykit.utils.startCoroutineTimer
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class RecordingInteractorImpl(val context: Context): RecordingInteractorInterface, LocationDelegate {

    /**
     * Handle of the running re-authentication countdown, or null when none is pending; cleared on
     * every stop.
     */
    private var needReauthJob: Job? = null
    /**
     * 60000 ms times 20 gives 1,200,000 ms, so the countdown fires twenty minutes after the last
     * userSet with a non-personal user.
     */
    private val REAUTH_TIME: Long = 60000 * 20
    var output : RecordingInteractorOutput? = null
    var broadCastReceiver: BroadcastReceiver? = null
    /**
     * Must be assigned before any Bluetooth SCO callback arrives, since both SCO handlers read it
     * and an unset lateinit throws there.
     */
    lateinit var externalMic : ExternalMic

    private val headsetUtils = HeadsetUtils(context)
    private val irisUserData = IrisUserDataManager(context)
    private val irisReflectionData = IrisReflectionDataManager(context)
    private val irisVideoData = IrisVideoDataManager(context)
    private val regionManager = IrisRegionManager.getInstance(context)
    private val personalDevice = PersonalDeviceManager(context)
    val storageManager = StorageIrisManager()
    val chronosMetaManager = ChronosMetaManager(context)
    private val queue = IrisQueue.getInstance()
    val connectivity = ConnectivityManager(context)
    private val bluetoothHelper = DraroNorApplication.instance.bluetoothHelper
    /**
     * Set only when SCO drops without an external mic; nothing in this class resets it, so once
     * true it stays true for this instance.
     */
    private var wasMicDisconnected = false
    private val loginManager: LoginManagerInterface = LoginManager(context)
    private val notificationsManager = IrisNotificationsManager(context)

    init {
        bluetoothHelper.addListener(object : BluetoothHelperListener {
            override fun onBTScoEnabled() {
                // SCO changes are forwarded only while no external mic is connected, so that mic's
                // state is not overridden.
                if (!externalMic.isConnected()) {
                    output?.onBluetoothMicConnected()
                }
            }

            override fun onBTScoDisabled() {
                if (!externalMic.isConnected()) {
                    wasMicDisconnected = true
                    output?.onBluetoothMicDisconnected()
                }
            }

            override fun onBTHeadsetDisconnected() {}
            override fun onBTHeadsetConnected() {}
        })

        // Alerts are handled on the main thread; when there is no current activity the message is
        // dropped, not queued.
        queue.alertMsg.observeOn(AndroidSchedulers.mainThread()).subscribe { msg ->
            val activity = DraroNorApplication.instance.currentActivity ?: return@subscribe

            if (msg is AlertMsg.ConfirmationAlertMsg) {
                Alerts.showChooseError(activity, msg.msg, null, {
                    msg.confirmationAction?.invoke()
                    // After the confirmation action runs, the upload queue is asked to retry in
                    // case the action cleared the blocking condition.
                    queue.retryIfNoUploading()
                })
            } else if (msg is AlertMsg.InputPasswordAlertMsg) {
                Alerts.showLoginAlert(context, msg.username, msg.msg, {
                    // The entered text from the login alert is handed to the message's action.
                    msg.confirmationAction?.invoke(it)
                })
            }
        }
    }

    override fun onStart()
    {
    }

    override fun onStop()
    {
    }

    override suspend fun createNewVideo(user: IrisUser, reflection: IrisReflection): IrisVideo
    {
        val video = irisVideoData.new()

        // Same object as the parameter, not a copy, so the caller's reflection is changed too.
        val videoReflection = reflection

        // Metadata is created before the reflection is attached to the video, and
        // internetConnection is then written only if chronosMetadata is non-null.
        chronosMetaManager.new(videoReflection)


        irisVideoData.updateVideoWithReflection(video, videoReflection)

        videoReflection.chronosMetadata?.let {
            it.internetConnection = connectivity.isCurrentlyConnected
        }

        videoReflection.user = user
        video.reflection = videoReflection

        // The reflection is saved with its user and metadata link.
        irisReflectionData.saveReflection(videoReflection)

        return video
    }

    override fun titleForUser(user: IrisUser): String
    {
        // Throws when username is null; the stored count is incremented as a side effect, so each
        // call yields a new number, e.g. a stored count of 2 gives "Ann - Reflection 3".
        var numVideos = personalDevice.videoCountAndIncrementByUser(user.username!!)
        return "${user.firstName} - Reflection ${numVideos + 1}"
    }

    suspend override fun createNewReflection(user: IrisUser): IrisReflection
    {
        // Comments start as an empty list rather than null so later additions need no null check.
        var reflection = irisReflectionData.new()

        reflection.user = user
        reflection.comments = ArrayList()
        return reflection
    }

    suspend override fun createNewUser(username: String): IrisUser
    {
        // Reuses the stored user with this username when one exists, so repeated calls do not
        // create duplicates.
        return irisUserData.userBy(username) ?: irisUserData.new(username)
    }


    override fun isConnectedToInternet(): Boolean
    {
        return connectivity.isCurrentlyConnected
    }

    suspend override fun saveVideo(irisVideo: IrisVideo)
    {
        // Persists in order video, reflection, metadata, user; each later step is skipped when its
        // link in the chain is null.
        irisVideoData.updateVideo(irisVideo)

        irisVideo.reflection?.let {
            irisReflectionData.saveReflection(it)
        }

        irisVideo.reflection?.chronosMetadata?.let {
            chronosMetaManager.saveMetadata(it)
        }

        irisVideo.reflection?.user?.let {
            irisUserData.saveUser(it)
        }
    }

    override fun personalSharedModeSelected()
    {
        personalDevice.firstRunDone()
    }

    override fun removePersonalMode()
    {
        personalDevice.setSharedDevice()
    }

    override fun updateBadge()
    {
        notificationsManager.setBage(getNumUploads())
    }

    override fun onCreate() {
        // Resumes any queued uploads as soon as the screen is created.
        queue.retryIfNoUploading()
    }

    override fun login(
        reflection: IrisReflection,
        username: String,
        password: String,
        callbackOk: (IrisUser) -> Unit,
        callbackError: (Error) -> Unit
    ) {
        // On success the returned user is attached to the reflection and saveReflection is called
        // before callbackOk; errors go straight to callbackError.
        loginManager.login(username, password, { user ->
            reflection?.let {
                it.user = user
            }

            saveReflection(reflection)
            callbackOk(user)
        }, {
            callbackError(it)
        })
    }

    override suspend fun login(username: String, password: String): Result<IrisUser, out Error> {
        return loginManager.login2(username, password)
    }

    override suspend fun me(user: IrisUser): Result<IrisUserResponse, out Error> {
        return loginManager.me(user)
    }

    override fun getPercentage(): Int
    {
        val size = queue.videosNotUploaded.size
        if (size == 0) {
            return 100
        } else {
            return (100.0f / size).toInt()
        }
    }

    override fun getNumUploads(): Int {
        // Counts only videos still waiting in the shared upload queue; also used for the
        // notification badge.
        return queue.videosNotUploaded.size
    }

    override fun getBluetoothDeviceName(): String
    {
        // An unknown name becomes an empty string, so the "Name" line below is always present.
        return bluetoothHelper.bluetoothDeviceName() ?: ""
    }

    override fun getBluetoothMicAddress(): String {
        return bluetoothHelper.bluetoothDeviceAddress()
    }

    override fun getBluetoothDeviceInfo(): String {
        val deviceName = getBluetoothDeviceName()
        var btStatus: String = context.getString(R.string.bt_info_mic_not_paired)

        // Precedence is connected, then previously disconnected, then not paired.
        if (bluetoothHelper.isHeadsetConnected()) {
            btStatus = context.getString(R.string.bt_info_mic_paired)
        } else if (wasMicDisconnected) {
            btStatus = context.getString(R.string.bt_info_mic_disconnected)
        }

        // Null values are filtered out, so an unknown battery level omits that line; e.g. "Name:
        // X\nStatus: Y\nBattery level: 80".
        return mapOf(
            "Name" to deviceName,
            "Status" to btStatus,
            "Battery level" to bluetoothHelper.batteryLevel
        ).filterValues { it != null }
            .map { "${it.key}: ${it.value}" }
            .joinToString("\n")
    }

    override fun getBluetoothDeviceBatteryOk(): Boolean {
        val batteryLevel = bluetoothHelper.batteryLevel

        // An unknown battery level counts as ok
        return (batteryLevel == null) || (batteryLevel > 20)
    }

    override fun personalDevice(): Pair<String, String?>?
    {
        return personalDevice.personalDevice()
    }

    suspend override fun personalUser(): IrisUser?
    {
        // Looks up the stored user by the first string of the personal-device pair; null when no
        // personal device is recorded.
        return personalDevice.personalDevice()?.let { irisUserData.userBy(it.first) }
    }

    override fun onStartedRecording()
    {
        // Cancels any pending countdown, so onReauthentication cannot fire until userSet starts a
        // new one.
        stopAuthenticationTimer()
    }

    override fun regionReceived(irisRegion: IrisRegion)
    {
        regionManager.setDefaultRegion(irisRegion)
    }

    suspend override fun numOfUsers(): Int
    {
        return irisUserData.usersCount()
    }

    override fun isFirstRun(): Boolean {
        return personalDevice.isFirstRun()
    }

    override fun enoughSpace(irisVideo: IrisVideo): Boolean
    {
        return storageManager.enoughStorage(irisVideo)
    }

    override fun enoughSpace(starting: Boolean): Boolean
    {
        return storageManager.enoughStorage(starting)
    }

    override fun megAvailable(): Long
    {
        return storageManager.megAvailable()
    }

    override val isBluetoothHeadsetConnected: Boolean
        get() = bluetoothHelper.isHeadsetConnected()

    override fun isAnyAudioDeviceConnected(): Boolean {
        return headsetUtils.isMicrophoneConnected()
    }

    override fun stopBluetoothHeadset() {
        bluetoothHelper.stop()
    }

    override fun startBluetoothHeadset() {
        // When the headset is already connected the helper is not restarted, so the output is told
        // at once instead of waiting for an SCO callback.
        if (!bluetoothHelper.isHeadsetConnected()) {
            bluetoothHelper.start()
        } else {
            output?.onBluetoothMicConnected()
        }
    }

    override fun userSet(user: IrisUser?)
    {
        // No user or a personal device means no re-authentication; any other user restarts the
        // full twenty-minute countdown.
        if (user == null || personalDevice.isPersonalDevice()) {
            stopAuthenticationTimer()
        } else {
            startAuthenticationTimer()
        }
    }

    private fun startAuthenticationTimer()
    {
        // Cancelling first keeps a single countdown alive, so repeated userSet calls reset rather
        // than stack timers.
        if (needReauthJob != null) {
            stopAuthenticationTimer()
        }

        // The callback is dispatched on Dispatchers.Main, so output handlers may touch the UI.
        needReauthJob = startCoroutineTimer(REAUTH_TIME, 0, Dispatchers.Main) {
            output?.onReauthentication()
        }
    }

    private fun stopAuthenticationTimer()
    {
        // Safe to call with no job pending; the null check makes it a no-op.
        needReauthJob?.cancel()
        needReauthJob = null
    }

    override fun onFinishRecording()
    {
    }

    internal fun saveReflection(reflection: IrisReflection?)
    {
    }
}
