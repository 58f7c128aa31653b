/*
 * Activity lifecycle calls drive it: onCreate binds BLE, upload progress, audio sources and
 * location, then opens the first-run onboarding or syncs the current user; onDestroy releases the
 * subscriptions and the SmartMike. A recording runs preStartRecording (checks), startRecording
 * (creates the video), the recorder's startedRecording callback (metadata, one-second timer),
 * stopRecording from any trigger, then stoppedRecording (save, title screen). Every trigger shares
 * the recording and stopping flags and irisVideo, and each step checks them first. The paired
 * device is told of starts, stops, users and reflections, unless it caused the change itself.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.observeFreshly
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.AppUpdater
import com.draronor.discoverykit.managers.Location
import com.draronor.discoverykit.managers.LocationDelegate
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.ble.BLEApi
import com.draronor.discoverykit.managers.ble.BLEClient
import com.draronor.discoverykit.managers.ble.BleMessage
import com.draronor.discoverykit.managers.ble.ConnectionState
import com.draronor.discoverykit.managers.ble.isSameReflection
import com.draronor.discoverykit.managers.smartMike.ExternalMicDelegate
import com.draronor.discoverykit.managers.smartMike.ExternalMicImpl
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.audio.AudioLevelSourceType
import com.draronor.discoverykit.usecases.audio.AudioSourcesImpl
import com.draronor.discoverykit.usecases.audio.audioLevelSource
import com.draronor.discoverykit.usecases.audio.image
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.pairing.PairingComposeFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.usecases.recording.AudioMeter
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorInterface
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorOutput
import com.draronor.discoverykit.usecases.recording.presentation.view.BluetoothMicState
import com.draronor.discoverykit.usecases.recording.presentation.view.RecordingView
import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus
import com.draronor.discoverykit.usecases.recording.presentation.view.size
import com.draronor.discoverykit.usecases.recordingSettings.domain.ActualPreviewEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.MicPromptEnabled
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.Resolutions
import com.draronor.discoverykit.utils.UrlAction
import com.draronor.discoverykit.utils.UrlHandler
import com.draronor.discoverykit.utils.startCoroutineTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Presenter of the recording screen: the selected user and the current reflection, the recording
 * with its video and metadata, the paired device over BLE, the microphones, the banners and the
 * first-run onboarding. The other classes of this package are its pieces.
 */
class RecordingPresenter(
    val activity: AppCompatActivity,
    val interactor: RecordingInteractorInterface,
    val view: RecordingView,
    val lifecycleOwner: LifecycleOwner,
    val navFragments: NavFragments?,
    val lifecycleScope: CoroutineScope
) : RecordingInteractorOutput, ExternalMicDelegate {

    /**
     * Set by bindBleEvents: PENDING while a pairing request waits for an answer, ACCEPTED once
     * connected, DISCONNECTED for any other BLE state.
     */
    enum class PairingState {
        PENDING,
        ACCEPTED,
        DISCONNECTED
    }

    val TAG = "RecordingPresenter"
    val bleApi: BLEApi = BLEClient.getInstance(activity.application)
    val updater = AppUpdater(activity)
    val personalDevice = PersonalDeviceManager(activity)
    val externalMic = ExternalMicImpl(activity.applicationContext, personalDevice)
    internal val audioSources = AudioSourcesImpl(externalMic)
    private val permissionManager = PermissionManager(activity)
    private val compositeDisposable = CompositeDisposable()

    /**
     * The video being recorded; set from the start of a recording until its stop is handled.
     */
    var irisVideo: IrisVideo? = null
    /**
     * True from startRecording until stoppedRecording or recordingError; it is set before the
     * video exists, so a second start request is rejected at once.
     */
    private var recording = false
    /**
     * Set by stopRecording until the recorder reports back, so a second stop from the timer, a
     * paired device or the SmartMike is ignored.
     */
    private var stopping = false
    /**
     * Written into the metadata as videoQuality and sent to the paired device in
     * GoToRecordingView.
     */
    var qualitySelected: VideoQuality = VideoQuality.default
    /**
     * Setting userSelected can only turn this on; only a BLE Anonymise message turns it off again,
     * so it outlives a logout.
     */
    var anonymised = false
    var landscape = true

    /**
     * A user whose organisation requires it records anonymised.
     */
    var userSelected: IrisUser? = null
        set(value) {
            field = value
            // The interactor is told of every assignment, including null on logout.
            interactor.userSet(value)
            if (value?.anonymisedRequired == true && !anonymised) {
                anonymised = true
                view.showAnonymisedMode(true)
            }
        }

    var currentReflection: IrisReflection? = null
        set(value) {
            field = value
            // The pairing icon shows whether the reflection is a primary one.
            _pairingState.postValue(_pairingState.value)
        }

    val isFrontCamera: Boolean
        get() = personalDevice.getRecordingOption<RecordingOptionFrontCamera>().enabled != false
    /**
     * Read once at construction: only an explicit true enables it. Later changes come through
     * setAudioOnlyOptionEnabled and are not written back here.
     */
    var onlyAudioEnabled = personalDevice.getRecordingOption<RecordingOptionOnlyAudio>().enabled == true
        private set
    val actualPreviewEnabled: Boolean
        get() = previewEnabled
    /**
     * Both flags are read once at construction and default to on unless explicitly false; the
     * setters below change only these in-memory copies.
     */
    private var previewEnabled = personalDevice.getRecordingOption<ActualPreviewEnabled>().enabled != false
    private var micPromptEnabled = personalDevice.getRecordingOption<MicPromptEnabled>().enabled != false

    /**
     * The orientation of the device at rotation 0, from the current rotation and orientation.
     */
    val deviceDefaultOrientation: Int by lazy {
        // Lazy, so it is computed on first access and cached. Example: a phone in portrait at
        // ROTATION_0 gives upright true and landscapeNow false, so PORTRAIT; a device turned to
        // ROTATION_90 and showing portrait gives false and false, so LANDSCAPE.
        val rotation = activity.windowManager.defaultDisplay.rotation
        val upright = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
        val landscapeNow = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (upright == landscapeNow) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Internal rather than private, so code elsewhere in the module can set it. Its initial value
     * reflects only whether BLE is already connected.
     */
    internal val _pairingState = MutableLiveData(if (bleApi.isConnected) PairingState.ACCEPTED else PairingState.DISCONNECTED)
    val pairingState: LiveData<PairingState> get() = _pairingState
    /**
     * Stays NO_CONNECTED until refreshMicState runs, which onStart does.
     */
    private val _btMicState = MutableLiveData(BluetoothMicState.NO_CONNECTED)
    val btMicState: LiveData<BluetoothMicState> get() = _btMicState
    /**
     * No initial value, so observers get nothing until refreshMicState posts an image.
     */
    private val _micImage = MutableLiveData<Int>()
    val micImage: LiveData<Int> get() = _micImage

    /**
     * The password dialog of a personal user whose login failed, while it is shown.
     */
    var alertLoginAppeared: AlertDialog? = null

    val arePermissionsReady: Boolean
        get() = permissionManager.videoCapturePermissionsOk() && permissionManager.audioCapturePermissionsOk()
    /**
     * Only permissionsRequested sets this, and nothing in the presenter resets it.
     */
    var arePermissionsAsked = false
        private set

    /**
     * Kept from startRecording so that startedRecording can write it into the metadata and avoid
     * echoing a start back to a paired camera.
     */
    private var startedBy = StartedBy.RECORDING_BUTTON
    /**
     * The resolution can arrive before a video exists, so it is held here and copied into the
     * metadata by startedRecording.
     */
    private var recordingResDetails: String? = null
    private var timerJob: Job? = null

    fun onCreate(uri: Uri?) {
        interactor.onCreate()
        externalMic.addListener(this)
        bindBleEvents()
        // The subscription lives in compositeDisposable and ends in onDestroy; each progress event
        // also refreshes the upload counters.
        compositeDisposable.add(
            CurrentVideoManager.getInstance().mObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                view.updateProgressVideo(it)
                refreshUploads()
            }
        )
        audioSources.builtinSource = AudioMeter.getInstance().audioLevelSource()
        startLocation()
        // On first run the onboarding's Done handler calls syncWithCurrentUser instead, once the
        // mode has been chosen.
        if (interactor.isFirstRun()) openPersonalDeviceSettings(firstTime = true) else syncWithCurrentUser(true)
        lifecycleScope.launch {
            // CheckUpdatesBanner is invoked with this presenter only when the updater reports an
            // update.
            if (updater.isUpdateAvailable()) CheckUpdatesBanner(this@RecordingPresenter)()
        }
        processUri(uri)
    }

    /**
     * An "authenticate" link (host authenticate, path username/password) signs that user in.
     */
    fun processUri(uri: Uri?) {
        // A null uri, or any action other than Authenticate, makes the safe cast yield null, and
        // the method returns.
        val action = uri?.let { UrlHandler(activity).handle(it) } as? UrlAction.Authenticate ?: return
        lifecycleScope.launch {
            when (val result = interactor.login(action.username, action.password)) {
                is Result.Ok -> authenticatedUser(result.value)
                is Result.Err -> view.showAlert(activity.getString(R.string.error_login), result.error.localizedMessage.orEmpty())
            }
        }
    }

    fun onStart() {
        interactor.onStart()
        // The headset is started on every onStart; onStop stops it only when no recording is
        // running.
        interactor.startBluetoothHeadset()
        // The SmartMike connects only if it is enabled; refreshMicState then reflects what is
        // connected.
        if (externalMic.isEnabled()) externalMic.connect()
        refreshMicState()
    }

    fun onResume() {
        view.enableOrientationSensor(true)
        refreshUploads()
        refreshAudioSources()
    }

    fun onPause() {
        Log.d(TAG, "onPause recording: ${isRecording()}")
    }

    fun onStop() {
        interactor.onStop()
        // While recording, the Bluetooth headset is kept running so the recording can go on in the
        // background.
        if (!isRecording()) interactor.stopBluetoothHeadset()
    }

    fun onDestroy() {
        stopTimer()
        // clear() disposes the subscriptions but keeps the composite usable. The BLE observers in
        // bindBleEvents are bound to lifecycleOwner and are not removed here.
        compositeDisposable.clear()
        externalMic.removeListener(this)
        externalMic.disconnect()
    }

    fun requestPermissions() {
        permissionManager.requestAllPermissions()
    }

    fun permissionsRequested() {
        arePermissionsAsked = true
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The request arguments are ignored; the permissions are checked again, and the camera and
        // location start only if both capture permissions are now granted.
        if (arePermissionsReady) {
            view.startCamera()
            startLocation()
        }
        // Advertising starts whatever the outcome of the request.
        bleApi.startAdvertising()
    }

    fun openAppSystemSettings() {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    private fun startLocation() {
        // The interactor gets location updates only if it implements LocationDelegate; otherwise a
        // null delegate is passed. Each call builds a new Location.
        val location = Location(activity, interactor as? LocationDelegate)
        if (location.locationPermissionsOk()) location.startUpdatingLocation()
    }

    fun isRecording(): Boolean = recording

    /**
     * Checks what a recording needs (a user, the permissions, storage, and a microphone when the
     * prompt is on), then creates the video in the current reflection and starts the recorder.
     */
    fun preStartRecording(startedBy: StartedBy) {
        // Each check that fails shows its own prompt and stops, in this order: no user, missing
        // permissions, low storage, no microphone.
        if (isRecording()) return
        val user = userSelected ?: return view.showSelectUserDialog()
        if (!arePermissionsReady) return requestPermissions()
        if (!interactor.enoughSpace(true)) {
            view.showAlert("Not enough storage", "Free some space on the device to record.")
            return
        }
        // No microphone means neither an audio device the interactor knows of nor the SmartMike is
        // connected.
        val noMic = !interactor.isAnyAudioDeviceConnected() && !externalMic.isConnected()
        // Only starts from the recording button are asked; starts from a paired camera or the
        // SmartMike go on with the built-in microphone. Confirming starts with the user captured
        // above.
        if (micPromptEnabled && startedBy == StartedBy.RECORDING_BUTTON && noMic) {
            view.showAlertCancelOption(
                "No microphone connected",
                "Record with the built-in microphone?",
                activity.getString(R.string.start_recording)
            ) { startRecording(user, startedBy) }
            return
        }
        startRecording(user, startedBy)
    }

    private fun startRecording(user: IrisUser, startedBy: StartedBy) {
        this.startedBy = startedBy
        // The button stays disabled until startedRecording re-enables it.
        recording = true
        view.loading(true)
        view.enableRecordingButton(false)
        lifecycleScope.launch {
            // The current reflection is reused; one is created only when none exists yet.
            val reflection = currentReflection ?: setupCurrentReflection(user)
            irisVideo = interactor.createNewVideo(user, reflection)
            // The view starts the recorder, which reports back through startedRecording or
            // recordingError.
            view.startRecording()
        }
    }

    /**
     * The recorder started writing to url.
     */
    fun startedRecording(url: String, gain: Float?, bitrate: Int?) {
        // Without a video, nothing is recorded in the metadata or sent to the paired device.
        val video = irisVideo ?: return
        video.localPath = url
        video.recordStartTime = System.currentTimeMillis()
        // The metadata is filled only when the video has a reflection with chronosMetadata;
        // otherwise these values are dropped silently.
        video.reflection?.chronosMetadata?.let {
            it.startedBy = startedBy.str
            it.resolution = recordingResDetails
            it.audioGain = gain
            it.anonymised = anonymised
            it.audioOnly = onlyAudioEnabled
            it.camera = if (isFrontCamera) "front" else "back"
            it.videoQuality = qualitySelected.value
            it.bluetoothMic = interactor.getBluetoothDeviceName()
            it.bluetoothMicAddress = interactor.getBluetoothMicAddress()
            it.isDualAudio = externalMic.isConnected()
            it.isPersonalMode = personalDevice.isPersonalDevice()
            it.pairingId = video.reflection?.pairingUuid
        }
        IrisLogger.logInfo(video, "$TAG: startedRecording bitrate: $bitrate")
        interactor.onStartedRecording()
        // The SmartMike records under the video id; its files come back in onStopped.
        externalMic.start(video.id.toString())
        view.loading(false)
        view.enableRecordingButton(true)
        view.showStatus(StartButtonStatus.RECORDING)
        view.hideSettings(true)
        view.startedRecording()
        if (personalDevice.isFade()) view.fadeoutRecordingScreen()
        val pairingUuid = video.reflection?.pairingUuid
        // A start that came from the paired camera is not echoed back; any other start is sent
        // only when connected and the reflection has a pairing id.
        if (startedBy != StartedBy.PAIRED_CAMERA && bleApi.isConnected && pairingUuid != null) {
            bleApi.sendMessage(BleMessage.StartRecording(pairingUuid, false))
        }
        startTimer()
        // The video is saved here so the start time and metadata persist while recording.
        updateVideoDatabase()
    }

    fun stopRecording(stoppedBy: StoppedBy) {
        // A call while idle, or while a stop is already pending, does nothing.
        if (!isRecording() || stopping) return
        val video = irisVideo ?: return
        stopping = true
        video.reflection?.chronosMetadata?.let {
            it.stoppedBy = stoppedBy.str
            it.isDualAudioOnStop = externalMic.isConnected()
        }
        IrisLogger.logInfo(video, "$TAG: stopRecording ${stoppedBy.str}")
        // The timer stops first so it cannot fire another stop while the recorder finishes.
        stopTimer()
        view.loading(true)
        externalMic.stop()
        // The recorder closes the file and reports it through stoppedRecording, which clears the
        // stopping flag.
        view.stopRecording()
        val pairingUuid = video.reflection?.pairingUuid
        // A stop that came from the paired device is not sent back to it.
        if (stoppedBy != StoppedBy.PAIRED_DEVICE && bleApi.isConnected && pairingUuid != null) {
            bleApi.sendMessage(BleMessage.StopRecording(pairingUuid))
        }
        if (stoppedBy.isInterruption()) {
            // Only stops from isInterruption get an alert; button, SmartMike and paired stops do
            // not.
            view.showAlert("Recording stopped", "The recording was stopped (${stoppedBy.str}).")
        }
    }

    /**
     * The recorder finished the file at url: the video is saved and its title asked for.
     */
    fun stoppedRecording(url: String) {
        // The flags are reset before the null check, so the presenter can record again even
        // without a video.
        recording = false
        stopping = false
        val video = irisVideo ?: return
        video.localPath = url
        val stopTime = System.currentTimeMillis()
        video.recordStopTime = stopTime
        video.durationSeconds = video.recordStartTime?.let { stopTime - it }
        video.isRecorded = true
        interactor.onFinishRecording()
        // The video is saved before showStoppedRecordingTask clears irisVideo and opens the title
        // screen.
        lifecycleScope.launch {
            interactor.saveVideo(video)
            showStoppedRecordingTask(video)
        }
    }

    fun recordingError() {
        // The video is dropped without being saved, and showState shows READY_TO_RECORD or
        // USER_NO_SELECTED.
        recording = false
        stopping = false
        stopTimer()
        irisVideo = null
        view.loading(false)
        view.restoreViews()
        showState()
    }

    fun setRecordingResDetails(details: String) {
        recordingResDetails = details
        // The resolution is also applied to a recording already under way.
        irisVideo?.reflection?.chronosMetadata?.resolution = details
    }

    /**
     * The 16:9 size the camera records for the quality, kept within the user's quality limit.
     */
    fun adjustedSize(quality: VideoQuality): Size {
        // The limit wins only when it compares lower than the requested quality. Example: a user
        // capped below the requested quality records at the cap, while a request at or under the
        // cap is kept.
        val limit = userSelected?.limitVideoQuality
        val allowed = if (limit != null && limit < quality) limit else quality
        // A null list of available sizes counts as empty; if no size matches, Size(0, 0) is
        // returned.
        return allowed.size(Resolutions(activity).camera169ResAvailable(isFrontCamera).orEmpty()) ?: Size(0, 0)
    }

    /**
     * Every second: shows the file size, and stops when storage runs low or the file stops growing.
     */
    private fun startTimer() {
        stopTimer()
        // lastSize starts at -1, so a first reading of 0 bytes still counts as growth.
        var lastSize = -1L
        var stillSeconds = 0
        timerJob = startCoroutineTimer(1000, 1000, Dispatchers.Main) {
            val video = irisVideo ?: return@startCoroutineTimer
            val size = video.fileSize() ?: 0L
            // A missing file size counts as 0. Example: a file stuck at 5 MB adds one per tick,
            // and the tenth tick without growth stops the recording.
            stillSeconds = if (size > lastSize) 0 else stillSeconds + 1
            lastSize = size
            // Set at 1,048,576 bytes and never cleared.
            if (size >= 1024 * 1024) video.reflection?.chronosMetadata?.reached1Mb = true
            view.showVideoSize(video.fileSizeText())
            // Low storage is checked first, so it wins when both conditions hold. stopRecording
            // cancels this timer, and its stopping flag blocks repeats.
            when {
                !interactor.enoughSpace(video) -> stopRecording(StoppedBy.MEMORY_LOW)
                stillSeconds >= FILE_SIZE_STILL_SECONDS -> stopRecording(StoppedBy.FILE_SIZE_NOT_INCREASING)
            }
        }
    }

    fun stopTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Each subscription installs a new touch listener on the frame, replacing any other, and
     * disposing it removes the listener.
     */
    fun observerGestureView(frame: FrameLayout): Observable<SwipeDirection> = Observable.create { emitter ->
        val detector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown lets the detector receive the rest of the gesture, which
            // fling detection needs.
            override fun onDown(e: MotionEvent): Boolean = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // A fling without a start event is ignored.
                val start = e1 ?: return false
                val dx = e2.x - start.x
                val dy = e2.y - start.y
                emitter.onNext(
                    if (abs(dx) > abs(dy)) {
                        if (dx > 0) SwipeDirection.RIGHT else SwipeDirection.LEFT
                    } else {
                        if (dy > 0) SwipeDirection.BOTTOM else SwipeDirection.TOP
                    }
                )
                return true
            }
        })
        frame.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        emitter.setCancellable { frame.setOnTouchListener(null) }
    }

    fun openPairing() {
        // The fragment gets the recording flag only as it was when opened.
        navFragments?.add(PairingComposeFragment().apply { isRecording = this@RecordingPresenter.isRecording() })
    }

    /**
     * The user banner (signed in, personal mode or none) and the mode banner (audio only,
     * anonymised or none).
     */
    fun refreshBanner() {
        val user = userSelected
        when {
            // The user banner and the mode banner are set by two separate calls.
            user == null -> view.showHideBanner(false)
            personalDevice.isPersonalDevice() ->
                view.showHideBanner(true, BannerData.PersonalMode(activity, navFragments, user.username))
            else -> view.showHideBanner(true, BannerData.SignedIn(activity, user.username))
        }
        when {
            // Audio only takes precedence over anonymised. The else branch hides the mode banner
            // and passes an Anon payload.
            onlyAudioEnabled -> view.showHideBanner(true, BannerData.OnlyAudio(activity))
            anonymised -> view.showHideBanner(true, BannerData.Anon(activity))
            else -> view.showHideBanner(false, BannerData.Anon(activity))
        }
    }

    /**
     * Banners show only while no screen covers the recording view.
     */
    fun refreshBannerUIIfNeeded() {
        // Without navFragments the count is taken as 0, so the banners are refreshed.
        if ((navFragments?.numFragments ?: 0) == 0) refreshBanner()
    }

    fun refreshAudioSources() {
        audioSources.refresh()
        refreshMicState()
    }

    private fun refreshMicState(state: BluetoothMicState? = null) {
        val headset = interactor.isBluetoothHeadsetConnected
        _btMicState.postValue(
            state ?: when {
                !headset -> BluetoothMicState.NO_CONNECTED
                interactor.getBluetoothDeviceBatteryOk() -> BluetoothMicState.CONNECTED
                else -> BluetoothMicState.LOW_BATTERY
            }
        )
        val type = if (externalMic.isConnected()) AudioLevelSourceType.SMARTMIKE else AudioLevelSourceType.BUILD_IN
        // postValue lets this run from any thread; the image depends on whether the SmartMike is
        // connected, on the headset and on its name.
        _micImage.postValue(type.image(headset, interactor.getBluetoothDeviceName()))
    }

    private fun refreshUploads() {
        // The third argument is true when there is no internet connection.
        view.showUploadText("${interactor.getPercentage()}%", interactor.getNumUploads(), !interactor.isConnectedToInternet())
        interactor.updateBadge()
    }

    /**
     * Signs the user out after a use on a shared device; force also ends the personal mode.
     */
    fun logoutIfNeeded(force: Boolean = false) {
        // Nothing happens during a recording. Without force, a personal device keeps its user.
        if (isRecording()) return
        if (force) interactor.removePersonalMode()
        if (force || !personalDevice.isPersonalDevice()) {
            userSelected = null
            // The reflection is cleared too, so the next user gets a new one.
            currentReflection = null
            showState()
            refreshBannerUIIfNeeded()
        }
    }

    fun authenticatedUser(user: IrisUser) {
        userSelected = user
        lifecycleScope.launch {
            // A new reflection is always created here, even if one exists; it reaches the paired
            // device only when BLE is connected.
            sendGoToRecording(user, setupCurrentReflection(user))
            showState()
            refreshBannerUIIfNeeded()
        }
    }

    fun setAudioOnlyOptionEnabled(enabled: Boolean) {
        // The change applies to the next recording's metadata and to the banner; it is not saved
        // here.
        onlyAudioEnabled = enabled
        refreshBannerUIIfNeeded()
    }

    fun setDualAudioOptionEnabled(enabled: Boolean) {
        if (enabled) externalMic.connect() else externalMic.disconnect()
        // The sources and mic state are refreshed straight away, whether or not the SmartMike has
        // finished connecting.
        refreshAudioSources()
    }

    fun setActualPreviewEnabled(enabled: Boolean) {
        previewEnabled = enabled
    }

    fun setMicPromtEnabled(enabled: Boolean) {
        micPromptEnabled = enabled
    }

    /**
     * Takes the personal user on a personal device and hands the user and reflection to the paired
     * device.
     */
    fun syncWithCurrentUser(shouldShowBannerUIUpdate: Boolean = false) {
        lifecycleScope.launch {
            // The personal user replaces the selection only when the interactor returns one;
            // otherwise the current selection stays.
            if (personalDevice.isPersonalDevice()) interactor.personalUser()?.let { userSelected = it }
            val user = userSelected
            // The current reflection is reused when there is one.
            if (user != null) sendGoToRecording(user, currentReflection ?: setupCurrentReflection(user))
            showState()
            if (shouldShowBannerUIUpdate) refreshBannerUIIfNeeded()
        }
    }

    fun showState() {
        view.showStatus(
            when {
                // The user check comes first, so with no user the status is USER_NO_SELECTED even
                // during a recording.
                userSelected == null -> StartButtonStatus.USER_NO_SELECTED
                isRecording() -> StartButtonStatus.RECORDING
                else -> StartButtonStatus.READY_TO_RECORD
            }
        )
    }

    /**
     * A new primary reflection of the user, with its own pairing id, becomes the current one.
     */
    suspend fun setupCurrentReflection(user: IrisUser): IrisReflection =
        interactor.createNewReflection(user).apply {
            // Each call creates a new reflection with a new random pairing id. Assigning
            // currentReflection re-posts the pairing state, and irisVideo, which may be null, is
            // passed to setPairingUuid.
            tittle = interactor.titleForUser(user)
            isPrimary = true
            setPairingUuid(UUID.randomUUID().toString(), irisVideo)
        }.also { currentReflection = it }

    suspend fun sendGoToRecording(user: IrisUser, reflection: IrisReflection) {
        // Nothing is sent while BLE is disconnected.
        if (bleApi.isConnected) sendGoToRecordingTask(user, reflection)
    }

    fun updateVideoDatabase() {
        // Does nothing when no video exists.
        irisVideo?.let { lifecycleScope.launch { interactor.saveVideo(it) } }
    }

    /**
     * Logs the personal user in again to refresh it, then shows the state of the selected user.
     */
    fun refreshSelectedUser() {
        lifecycleScope.launch {
            // Only a personal device with a stored personal user is logged in again;
            // RefreshSelectedUserSyncAction then runs in every case.
            if (personalDevice.isPersonalDevice()) interactor.personalUser()?.let { refreshUserSyncTask(it) }
            RefreshSelectedUserSyncAction(this@RecordingPresenter)()
        }
    }

    suspend fun applyRefreshedUser(loginResult: Result<IrisUser, Error>) {
        // refreshUserSyncTask calls this on the main thread after a successful login.
        RefreshSelectedUserLoginResult(this, loginResult)()
    }

    fun goToCustomizeTitle(video: IrisVideo) {
        val fragment = CustomizeTittleFragment.create(video)
        // The listener is the activity if it implements CustomizeTitleListener, otherwise null.
        // All other screens are removed first.
        fragment.listener = activity as? CustomizeTittleFragment.CustomizeTitleListener
        navFragments?.removeAll()
        navFragments?.add(fragment)
    }

    /**
     * Once the recorded reflection is saved or deleted, the next one is set up and sent to the
     * paired device.
     */
    fun customizeTitleFinished() {
        // Without a selected user, nothing happens.
        val user = userSelected ?: return
        lifecycleScope.launch { GoToCustomizeTitleSaved(this@RecordingPresenter, user)() }
    }

    /**
     * First run: the personal or shared choice, then the system check.
     */
    private fun openPersonalDeviceSettings(firstTime: Boolean) {
        val fragment = PersonalSettingsFragment().apply { this.firstTime = firstTime }
        // The option subscription is kept in compositeDisposable; the fragment is added even if it
        // would normally not be dismissable.
        compositeDisposable.add(fragment.optionSelected.subscribe(OpenPersonalDeviceSettingsCallback(firstTime, this)))
        navFragments?.add(fragment, forceEvenNotDismissable = true)
    }

    /**
     * The onboarding system check; Done ends the first run.
     */
    fun showSystemCheckDialog(isPermissionGreanted: Boolean) {
        // Permissions are requested if needed, but the system check opens either way.
        if (!isPermissionGreanted) requestPermissions()
        val fragment = SystemCheckFragment().apply {
            isOnboarding = true
            onRunTest = EmptyStatusCheck
            // Done records the chosen mode, removes every screen and then syncs the user.
            onDone = {
                interactor.personalSharedModeSelected()
                navFragments?.removeAll(true)
                syncWithCurrentUser(true)
            }
        }
        navFragments?.add(fragment, forceEvenNotDismissable = true)
    }

    private fun bindBleEvents() {
        // This callback sets the value directly, since LiveData observers are called on the main
        // thread.
        bleApi.state().observe(lifecycleOwner) { state ->
            when (state) {
                is ConnectionState.AskPermission -> {
                    _pairingState.value = PairingState.PENDING
                    Alerts.showChooseError(
                        activity,
                        activity.getString(R.string.pairing_title),
                        "Pair with ${state.name}?",
                        BindBleEventsAccept(this, state),
                        BindBleEventsForget(this)
                    )
                }
                is ConnectionState.PermissionPending -> _pairingState.value = PairingState.PENDING
                is ConnectionState.Connected -> _pairingState.value = PairingState.ACCEPTED
                else -> _pairingState.value = PairingState.DISCONNECTED
            }
        }
        bleApi.events().observeFreshly(lifecycleOwner) { message ->
            when {
                message is BleMessage.GoToRecordingView ->
                    lifecycleScope.launch { BindBleEventsLogin(this@RecordingPresenter, message)() }
                message is BleMessage.BleVerifiedMessage && !message.isSameReflection(currentReflection) ->
                    Log.i(TAG, "bleMessage: $message not verified ${currentReflection?.pairingUuid}")
                // A paired start goes through the same checks, except the microphone prompt.
                message is BleMessage.StartRecording -> preStartRecording(StartedBy.PAIRED_CAMERA)
                message is BleMessage.StopRecording -> stopRecording(StoppedBy.PAIRED_DEVICE)
                message is BleMessage.Anonymise -> {
                    // A paired device can turn anonymised mode off here, which a user change
                    // cannot.
                    anonymised = message.enabled
                    view.showAnonymisedMode(message.enabled)
                }
                message is BleMessage.VideoQuality -> view.resolutionSelectedFromPaired(message.videoQuality)
            }
        }
    }

    override fun onBluetoothMicConnected() = refreshMicState()

    /**
     * Forces DISCONNECTED instead of computing the state from the headset.
     */
    override fun onBluetoothMicDisconnected() = refreshMicState(BluetoothMicState.DISCONNECTED)

    /**
     * Without force, nothing happens while recording or on a personal device.
     */
    override fun onReauthentication() = logoutIfNeeded()

    /**
     * The SmartMike button starts and stops the recording.
     */
    override fun onSinglePress(id: String) = activity.runOnUiThread {
        // The callback may come off the main thread, so the toggle runs on the UI thread.
        if (isRecording()) stopRecording(StoppedBy.SMART_MIC) else preStartRecording(StartedBy.SMART_MIKE)
    }

    override fun onDoublePress(id: String) {}

    override fun onBatteryLevel(id: String, battery: Int) {}

    override fun onStarted(outputFiles: Map<String, File>) {}

    /**
     * The SmartMike tracks are added to the video when it is processed for upload.
     */
    override fun onStopped(outputFiles: Map<String, File>) {
        // The output paths replace any earlier audio files; nothing is stored when no video
        // exists.
        irisVideo?.audioFiles = ArrayList(outputFiles.values.map { it.absolutePath })
    }

    override fun onDeviceConnected(id: Int) = activity.runOnUiThread { refreshMicState() }

    override fun onDeviceDisconnected(id: Int) = activity.runOnUiThread { refreshMicState() }

    companion object {
        /**
         * The number of timer ticks without file growth that stops a recording.
         */
        private const val FILE_SIZE_STILL_SECONDS = 10
    }
}

/**
 * Determines whether the stop was caused by system interruption (vs user action).
 */
fun StoppedBy.isInterruption(): Boolean = when (this) {
    // The when has no else, so a new StoppedBy constant will not compile until it is listed here.
    StoppedBy.FILE_SIZE_NOT_INCREASING,
    StoppedBy.APP_PAUSED,
    StoppedBy.BAD_STATUS,
    StoppedBy.BATTERY_LOW,
    StoppedBy.MEMORY_LOW -> true
    StoppedBy.STOP_BUTTON,
    StoppedBy.SMART_MIC,
    StoppedBy.PAIRED_DEVICE -> false
}
