/*
 * Runs the recording screen. It builds the presenter and interactor, creates a MovieRecorder for
 * camera or audio-only capture, and sends button taps, orientation readings and settings-screen
 * streams to the presenter, which updates the UI through the RecordingView methods. Camera setup
 * is posted from onStart as SetupCameraRunnable and called off through that runnable's stopped
 * flag in onStop; after that, recorder callbacks report starts, stops and errors back to the
 * presenter. The isStopping flag is shared by the stop paths, and the landscape and
 * qualitySelected properties write through to the presenter. Overlay screens are pushed through
 * navFragments.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.CamcorderProfile
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.view.PreviewView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.compose.setDrawable
import com.draronor.discoverykit.coordinator.SelectUserCoordinator
import com.draronor.discoverykit.customviews.OrientationChangeView
import com.draronor.discoverykit.customviews.UploadProgressLayout
import com.draronor.discoverykit.data.common.GainData
import com.draronor.discoverykit.databinding.ActivityMainBinding
import com.draronor.discoverykit.managers.IrisLantarexManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.smartMike.DualAudioSettings
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.audio.AudioFragment
import com.draronor.discoverykit.usecases.audio.AudioViewModel
import com.draronor.discoverykit.usecases.audio.VolumeIndicatorVertical
import com.draronor.discoverykit.usecases.audio.audioLevelSource
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardFragment
import com.draronor.discoverykit.usecases.dashboard.presentation.view.UploadDetailFragment
import com.draronor.discoverykit.usecases.recording.AudioMeter
import com.draronor.discoverykit.usecases.recording.AudioRecorder
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.MediaMovieRecorder
import com.draronor.discoverykit.usecases.recording.MovieRecorder
import com.draronor.discoverykit.usecases.recording.MovieRecorderListener
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorImpl
import com.draronor.discoverykit.usecases.recording.presentation.presenter.RecordingPresenter
import com.draronor.discoverykit.usecases.recording.presentation.presenter.StartedBy
import com.draronor.discoverykit.usecases.recording.presentation.presenter.StoppedBy
import com.draronor.discoverykit.usecases.recording.presentation.presenter.SwipeDirection
import com.draronor.discoverykit.usecases.recording.presentation.view.BluetoothMicState
import com.draronor.discoverykit.usecases.recording.presentation.view.camProfile
import com.draronor.discoverykit.usecases.recording.presentation.view.RecordingView
import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.RecordingSettingsFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.BannerHideHandler
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.Resolutions
import com.draronor.discoverykit.utils.UrlHelper
import com.draronor.discoverykit.utils.fadein
import com.draronor.discoverykit.utils.fadeout
import com.draronor.discoverykit.utils.removeAll
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class RecordingActivity : BaseActivity(), RecordingView, CustomizeTittleFragment.CustomizeTitleListener {

    /**
     * Warning overlay for when the device leaves landscape. It is assigned in setupButtons, so
     * reading it before then throws, as for every lateinit view here.
     */
    lateinit var orientationView: OrientationChangeView
    lateinit var txtBanner: TextView
    lateinit var bannerAnon: RelativeLayout
    lateinit var txtBannerAnon: TextView
    lateinit var btnBluetooth: ImageButton
    lateinit var btnPairing: ImageButton
    lateinit var mainLayout: ConstraintLayout


    /**
     * Assigned in onCreate before setContentView. Because of the !! assertion, binding's getter
     * throws if it is read before that.
     */
    private var _binding: ActivityMainBinding? = null
    private val binding: ActivityMainBinding
        get() = _binding!!


    /**
     * Created in setupPresenters during onCreate. The landscape and qualitySelected properties
     * read and write it, so neither can be used before then.
     */
    lateinit var presenter: RecordingPresenter
    lateinit var orientationListener: OrientationEventListener
    lateinit var txtNumUploads: TextView
    lateinit var currentProgressBar: UploadProgressLayout
    private lateinit var fragmentUploads: FrameLayout

    /**
     * Null until the first setUpCamera. Every use goes through ?., so calls made before then are
     * skipped. Each setUpCamera releases the current instance and replaces it.
     */
    private var movieRecorder: MovieRecorder? = null

    private val TAG = "RecordingActivity"
    var mGravity: FloatArray? = null
    var mGeomagnetic: FloatArray? = null
    /**
     * Set when a stop is requested. The recorder's stopped or error callback clears it, and so
     * does a throw in stopRecordingVideo. While it is set, stopRecording ignores repeat requests
     * and onStop does not release the camera.
     */
    private var isStopping: Boolean = false
    private var mSensorManager: SensorManager? = null
    private var mMagneticSensor: Sensor? = null
    private var mOrientation: Sensor? = null

    /**
     * Set by refreshCamera just before it releases the recorder. The recorder's
     * onCameraStoppedStarted callback then runs setUpCamera once and clears the flag, unless the
     * activity is in the background, in which case the flag stays set.
     */
    private var restartCamera: Boolean = false
    private var handler: Handler? = null
    private lateinit var resolutions: Resolutions

    /**
     * True between onStop and onStart. It blocks the camera restart in onCameraStoppedStarted and
     * all of startedRecording's UI work.
     */
    private var isInBackground: Boolean = false

    /**
     * Holds the running fade animator for each banner layout id. showHideBanner cancels the stored
     * one before it starts another, so a new fade on a layout replaces the old one.
     */
    private var bannerAnimations: MutableMap<Int, ViewPropertyAnimator> = LinkedHashMap()

    private val SENSOR_ORIENTATION_DEFAULT_DEGREES = 270
    private val SENSOR_ORIENTATION_INVERSE_DEGREES = 180
    private val SENSOR_ORIENTATION_PORTRAIT_DEGREES = 90
    /**
     * Filled by setupOrientations, each mapping a Surface rotation constant to degrees.
     */
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()
    private val PORTRAIT_ORIENTATIONS = SparseIntArray()

    /**
     * Holds the navFragments and swipe subscriptions made in setupButtons; onDestroy disposes
     * them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * The pending delayed task that reveals the orientation warning, or null when none is pending.
     * The task compares itself against this field before it acts.
     */
    private var showOrientationTimer: TimerTask? = null

    /**
     * Compose state read by VolumeIndicatorVertical, which is set up in onCreate. Each write from
     * showAmplitude redraws the meter.
     */
    private var volume by mutableStateOf(0)
    private var THRESHOLD = 0
    val REPEAT_INTERVAL = 40L
    /**
     * Starts as true, so the start button works before any orientation reading arrives. Every
     * write is copied to presenter.landscape.
     */
    private var landscape = true
        set(value) {
            field = value
            presenter.landscape = value
        }

    /**
     * Has no backing field: every read and write goes straight to presenter.qualitySelected.
     */
    private var qualitySelected: VideoQuality
        get() = presenter.qualitySelected
        set(value) {
            presenter.qualitySelected = value
        }


    /**
     * Order matters here. navFragments must exist before setupPresenters hands it to the
     * presenter. setupButtons runs after setContentView, because its findViewById lookups need the
     * inflated layout, and before presenter.onCreate handles the intent's URI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        // No fragments are restored from a saved state: the screens over this one are set up by
        // their openers (fields, listeners, observers) and tracked by navFragments, which starts
        // empty here; restored ones would lack both, and some can't be created without them.
        super.onCreate(null)
        IrisLantarexManager.instance.registerCallbacks(this)
        _binding = ActivityMainBinding.inflate(layoutInflater)
        navFragments = NavFragments(supportFragmentManager, R.id.recording_frame_uploads_fragments)
        setupPresenters()
        setupOrientations()
        resolutions = Resolutions(this)

        handler = Handler()
        // Locked to landscape at first. The navFragments subscription in setupButtons switches to
        // sensor rotation while an overlay is open and no recording is running, and locks
        // landscape again when the last overlay closes.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(binding.root)
        setupButtons()
        presenter.onCreate(intent.data)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // OrientationEventListener starts disabled. enableOrientationSensor turns it on, and each
        // reading then goes to orientationChanged.
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                orientationChanged(orientation)
            }
        }

        // The result arrives in onRequestPermissionsResult. onStart then either starts the camera
        // or, if permission was asked for and refused, offers the app's system settings.
        if (!presenter.arePermissionsReady) {
            presenter.requestPermissions()
        }

        // The composable reads volume, so each showAmplitude call updates the vertical meter.
        binding.audioVisualizer.setContent {
            VolumeIndicatorVertical(volume)
        }

        Log.d(TAG, "intent uri: ${intent.data}")
    }

    /**
     * A later intent that arrives while the activity is alive hands its URI to processUri. The
     * first intent's URI goes through presenter.onCreate instead.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        presenter.processUri(intent.data)
    }

    /**
     * Disposing first stops navFragments and swipe events from reaching the presenter while it
     * shuts down.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Each table maps a Surface rotation to degrees. DEFAULT and INVERSE differ by 180 for every
     * rotation; for example, ROTATION_90 gives 0 in DEFAULT and 180 in INVERSE. PORTRAIT adds 90
     * to the rotation's own degrees and wraps around, so ROTATION_270 gives 0.
     */
    private fun setupOrientations() {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)

        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)

        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_270, 0)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        presenter.onResume()
    }

    /**
     * The orientation listener is switched off here. onResume does not switch it back on; only
     * enableOrientationSensor does.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        orientationListener.disable()
        presenter.onPause()
        super.onPause()
    }

    /**
     * An active recording is stopped first and isStopping is set, so the release below is skipped
     * while that stop is under way. Otherwise the queued setup runnable is flagged as stopped and
     * the recorder is released.
     */
    override fun onStop() {
        Log.d(TAG, "onStop")
        isInBackground = true
        if (presenter.isRecording()) {
            presenter.stopRecording(StoppedBy.APP_PAUSED)
            isStopping = true
        }

        // Also skipped when a stop started earlier, for example by the stop button, has not
        // finished yet.
        if (!isStopping) {
            setupCamerRunnable.setStopped(true)
            releaseCamera()
        }
        presenter.onStop()
        super.onStop()
    }

    /**
     * Observers are added with this activity as lifecycle owner. Then, depending on permissions:
     * if granted, the camera starts; if asked for and refused, an alert offers the app's system
     * settings; if not asked yet, nothing happens while the request from onCreate is pending.
     */
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
        isInBackground = false
        presenter.onStart()
        presenter.btMicState.observe(this) {
            // Maps each Bluetooth mic state to a coloured circle. The when is an expression over
            // the enum, so it must cover every value to compile.
            btnBluetooth.background = when (it) {
                BluetoothMicState.CONNECTED -> getDrawable(R.drawable.circle_button_green)
                BluetoothMicState.DISCONNECTED -> getDrawable(R.drawable.circle_button_red)
                BluetoothMicState.NO_CONNECTED -> getDrawable(R.drawable.circle_button_gray)
                BluetoothMicState.LOW_BATTERY -> getDrawable(R.drawable.circle_button_orange)
            }
        }

        // The pairing icon combines the presenter's current reflection with each new pairing
        // state.
        presenter.pairingState.observe(this) { pairingState ->
            refreshPairingIcon(presenter.currentReflection, pairingState)
        }

        if (presenter.arePermissionsReady) {
            startCamera()
        } else if (presenter.arePermissionsAsked) {
            Alerts.showChooseError(
                this,
                getString(R.string.recording_permissions),
                applicationContext.getString(R.string.permission_record_not_allowed),
                { presenter.openAppSystemSettings() }
            )
        }

        // Applies the uploads panel width for the current orientation. onConfigurationChanged
        // repeats this on later changes.
        configureOrientation(resources.configuration.orientation)
    }

    /**
     * Clears the stopped flag, then posts setup to the viewfinder's message queue. setUpCamera
     * therefore runs later on the UI thread, and onStop can still cancel it by setting the flag
     * before it runs.
     */
    override fun startCamera() {
        val layout = findViewById<FrameLayout>(R.id.viewFinder)!!
        setupCamerRunnable.setStopped(false)
        layout.post(setupCamerRunnable)
    }

    /**
     * A single shared instance, so onStop flags the same object that startCamera posted.
     */
    private val setupCamerRunnable = SetupCameraRunnable()

    /**
     * Cancelling works through the flag, not by removing the posted callback: once the flag is
     * set, a queued run does nothing, and startCamera clears the flag before it posts again.
     */
    inner class SetupCameraRunnable : Runnable {
        private var isStopped: Boolean = false

        override fun run() {
            if (!isStopped) {
                Log.d(TAG, "onResume: frameLayout.post")
                setUpCamera()
            }
        }

        fun setStopped(stopped: Boolean) {
            Log.d(TAG, "SetupCameraRunnable setStopped: $stopped")
            this.isStopped = stopped
        }

    }

    /**
     * Builds a new recorder on each call. The listener below ties recorder events to the
     * presenter. The previous recorder is released, an audio-only or camera recorder is created
     * from the presenter's settings and set up with the current quality and camera side, and its
     * amplitude is fed to showAmplitude. It is called again from the listener after a camera
     * restart and from the audio-only toggle.
     */
    private fun setUpCamera() {

        Log.d(TAG, "setUpCamera")

        val view = findViewById<PreviewView>(R.id.viewFinder)!!


        // This local shadows the property of the same name. Both read presenter.qualitySelected,
        // so the details string and the setup use the same quality.
        val qualitySelected = presenter.qualitySelected
        val profile = qualitySelected.camProfile()
        // Example: a profile with 30 fps, video bit rate 10000000, audio bit rate 96000 and 48000
        // Hz gives "<quality>-30-10000000-96000-48000". With no profile, every part after the
        // quality reads "null".
        presenter.setRecordingResDetails("${this.qualitySelected}-${profile?.videoFrameRate}-${profile?.videoBitRate}-${profile?.audioBitRate}-${profile?.audioSampleRate}")


        val listener = object : MovieRecorderListener {

            // Clears isStopping, which ends the guard set by stopRecording or onStop and lets a
            // later stop be requested.
            override fun onRecordingStopped(fileUrl: String) {
                IrisLogger.logInfo(presenter.irisVideo, "RecordingActivity: onRecordingStopped")
                presenter.stoppedRecording(fileUrl)
                binding.recordingIndicator.alpha = 0.0f
                isStopping = false
            }

            override fun onRecordingStarted(fileUrl: String) {
                IrisLogger.logInfo(presenter.irisVideo, "RecordingActivity: onRecordingStarted")
                // Gain and bit rate come from the current recorder and are passed as null when
                // there is none.
                presenter.startedRecording(fileUrl, movieRecorder?.audioGain, movieRecorder?.bitRate)
            }

            // Also clears isStopping, so a failed stop does not block later stop requests.
            override fun onError(error: Error) {
                Alerts.showError(this@RecordingActivity, error)
                IrisLogger.logErrorVideo(
                    presenter.irisVideo,
                    "RecordingActivity: CameraRecorder: onError",
                    error.message
                )
                isStopping = false
            }

            // Runs the restart requested by refreshCamera. In the background it returns before
            // restartCamera is cleared, so the restart stays pending.
            override fun onCameraStoppedStarted() {
                if (isInBackground) {
                    return
                }
                IrisLogger.logInfo(presenter.irisVideo, "onCameraStoppedStarted restartCamera: $restartCamera")
                Log.d(TAG, "onCameraStoppedStarted")
                if (restartCamera) setUpCamera()
                restartCamera = false
            }

        }
        movieRecorder?.releaseAll()
        // In audio-only mode the preview is hidden and an AudioRecorder is used. Otherwise the
        // preview is shown and MediaMovieRecorder gets the presenter's anonymise and
        // actual-preview settings.
        movieRecorder = if (presenter.onlyAudioEnabled) {
            view.visibility = View.GONE
            AudioRecorder(this, listener, null, 0)
        } else {
            view.visibility = View.VISIBLE
            MediaMovieRecorder(
                activity = this,
                previewView = view,
                isAnonymise = presenter.anonymised,
                actualCameraPreview = presenter.actualPreviewEnabled,
                listener = listener
            )
        }
        // Setup uses the quality read above and the presenter's camera side. The amplitude
        // LiveData, if the recorder provides one, is observed with this activity as owner.
        movieRecorder?.setup(qualitySelected, presenter.isFrontCamera)
        movieRecorder?.autoFocus()
        movieRecorder?.audioAmplitude()?.observe(this) {
            showAmplitude(it)
        }

        // Runs after setup, so the new recorder gets the per-model gain.
        setDefaultGain()
    }

    /**
     * On API 30 and later this reads the activity's display, which can be null; older versions use
     * the default display. A null result falls back to 1, which is the value of
     * Surface.ROTATION_90.
     */
    private fun getCurrentRotation(): Int {
        val res = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.rotation
        } else {
            windowManager.defaultDisplay.rotation
        }
        return res ?: 1
    }

    private fun setDefaultGain() {
        // Models not listed in gainDefaults leave the recorder's gain unchanged.
        gainDefaults[Build.MODEL]?.let {
            movieRecorder?.applyGain(it)
        }
    }

    override fun updateProgressVideo(video: IrisVideo) {
        currentProgressBar.irisVideo = video
    }

    /**
     * The interactor and presenter reference each other. The interactor is built first and passed
     * to the presenter; then it shares the presenter's externalMic and gets the presenter as its
     * output. navFragments must already be assigned, because the presenter receives it here.
     */
    private fun setupPresenters() {
        val interactor = RecordingInteractorImpl(this)
        presenter = RecordingPresenter(
            this, interactor, this, this, navFragments,
            lifecycleScope
        )
        interactor.externalMic = presenter.externalMic
        interactor.output = presenter
    }

    /**
     * Must run after setContentView: every lookup uses !! and throws if the view is missing.
     */
    fun setupButtons() {
        currentProgressBar = findViewById(R.id.recording_upload_progressbar)!!
        currentProgressBar.progressView.setOnClickListener { openUploads() }

        txtNumUploads = findViewById(R.id.recording_number_uploads_text)!!
        fragmentUploads = findViewById(R.id.recording_frame_uploads_fragments)!!

        mainLayout = findViewById(R.id.recording_mainLayout)!!

        // When not recording, starting requires landscape, and portrait shows a warning instead.
        // While recording, the same button stops the recording.
        binding.btnStartRecording.setOnClickListener {

            if (!presenter.isRecording()) {
                if (landscape) presenter.preStartRecording(StartedBy.RECORDING_BUTTON)
                else {
                    Alerts.showWarningError(
                        this,
                        resources.getString(R.string.recording_start_no_landscape_error)
                    )
                }


            } else {
                presenter.stopRecording(StoppedBy.STOP_BUTTON)
            }

        }
        binding.btnStartRecording.background = getDrawable(R.drawable.circle_big_primary_button)

        binding.btnCameraSettings.setOnClickListener {
            loadCameraSettings()
        }

        // Toggles RecordingSettingsFragment: closes every overlay if it is open, or opens it
        // otherwise.
        binding.btnRecordingSettings.setOnClickListener {
            toggleCameraSettings()
        }

        // Tapping the main layout closes all overlays, unless the top one refuses to be dismissed.
        val closeMenu: (Boolean) -> Unit = { animate ->
            if (getCanCurrentViewBeDismissed()) {
                navFragments.removeAll(animate)
            }
        }

        mainLayout.setOnClickListener {
            closeMenu(true)
        }

        // While any overlay is open, the screen follows the sensor (unless recording) and the
        // banner is hidden. When all overlays have closed, the screen is locked to landscape again
        // and the banner and audio sources are refreshed.
        compositeDisposable.add(
            navFragments.containsFragments.observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it) {
                    if (!presenter.isRecording()) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    }
                    showHideBanner(false)
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    presenter.refreshBanner()
                    presenter.refreshAudioSources()
                }

            }
        )


        // Recording-only widgets start hidden. startedRecording shows them, and restoreViews hides
        // them again.
        binding.recordingTxtTime.visibility = View.GONE
        binding.recordingIndicator.visibility = View.GONE
        binding.progressbar.visibility = View.GONE
        binding.progressbar.progress = 0
        binding.progressbar.max = 100
        binding.recordingProgressText.visibility = View.GONE



        txtBanner = findViewById(R.id.recording_banner_txt)!!
        bannerAnon = findViewById(R.id.recording_banner_anon)!!
        txtBannerAnon = findViewById(R.id.recording_anon_banner_txt)!!

        btnBluetooth = findViewById(R.id.btn_bluetooth_icon)!!
        btnBluetooth.setOnClickListener {
            showAudio()
        }
        // Observed once here in setupButtons, unlike the observers added on every onStart.
        presenter.micImage.observe(this) {
            btnBluetooth.setImageResource(it)
        }

        btnPairing = findViewById(R.id.btn_pairing)!!
        btnPairing.setOnClickListener {
            presenter.openPairing()
        }

        orientationView = findViewById(R.id.recording_orientation_view)!!

        // A right swipe on the swipe frame opens the uploads dashboard; other directions are
        // ignored.
        compositeDisposable.add(
            presenter.observerGestureView(binding.recordingFrameSwipe)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it) {
                        SwipeDirection.RIGHT -> openUploads()
                        else -> {}
                    }
                }
        )

        // Confirming the dialog calls logoutIfNeeded(true).
        binding.recordingBannerLogout.setOnClickListener {

            Alerts.showChooseError(
                this,
                "Sign out?",
                null,
                { presenter.logoutIfNeeded(true) }
            )
        }
        binding.recordingAnonBannerClose.setOnClickListener {
            bannerAnon.fadeout()
        }

    }

    private fun getCanCurrentViewBeDismissed(): Boolean {
        // With no overlay open there is nothing to keep, so the answer is true.
        return this.navFragments.currentFragment?.isDismissable ?: true
    }

    override fun showTextCentered(show: Boolean, text: String) {


    }

    /**
     * A positive count is shown in red when isError is set and in blue otherwise. A count of zero
     * or less hides the counter.
     */
    override fun showUploadText(text: String, numUploads: Int, isError: Boolean) {
        if (numUploads > 0) {
            if (isError) {
                txtNumUploads.setTextColor(resources.getColor(R.color.irisRed))
            } else {
                txtNumUploads.setTextColor(resources.getColor(R.color.irisBlue))
            }

            txtNumUploads.text = "$numUploads"
            txtNumUploads.visibility = View.VISIBLE
        } else {
            txtNumUploads.visibility = View.GONE
        }
    }

    /**
     * Stores the quality on the presenter. If the recording settings screen is open, the quality
     * is also pushed into its qualitySelected stream, whose subscriber in toggleCameraSettings
     * then calls setQuality.
     */
    override fun resolutionSelectedFromPaired(quality: VideoQuality) {
        qualitySelected = quality
        getCameraSettingsFragment()?.qualitySelected?.onNext(quality)
    }

    private fun openUploads() {
        loadUploadsDashboard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        IrisLantarexManager.instance.activityResult(requestCode, resultCode, data)
    }

    /**
     * Uses the same toggle as the settings button, so it closes the screen if it is already open.
     */
    override fun showCameraSettings() {
        toggleCameraSettings()
    }

    /**
     * Either way all overlays are cleared first. Opening then connects each of the settings
     * screen's streams to the recorder or the presenter.
     */
    private fun toggleCameraSettings() {
        if (!getCanCurrentViewBeDismissed()) return
        if (isCameraSettingsOpened()) {
            navFragments.removeAll()
        } else {
            navFragments.removeAll()
            loadSettingsDashboard().apply {
                // Sets the camera side on the current recorder only; it is not stored on the
                // presenter here.
                frontCameraObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        movieRecorder?.isFrontCamera = it
                    }

                // Acts only while recording. When enabled, the fade overlay dims the screen and a
                // tappable banner reopens settings; when disabled, both are removed.
                fadeObservable.subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                    if (!this@RecordingActivity.presenter.isRecording()) return@subscribe
                    if (it.enabled == true) {
                        showHideBanner(true, BannerData.FadeIn(this@RecordingActivity, { showCameraSettings() }))
                        this@RecordingActivity.binding.recordingFade.fadein()
                    } else {
                        showHideBanner(false, BannerData.FadeIn(this@RecordingActivity))
                        this@RecordingActivity.binding.recordingFade.fadeout()
                    }

                }

                // Any emission stores the flag, with null counting as false, and rebuilds the
                // recorder so the preview and recorder type match it.
                audioOnlyObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    this@RecordingActivity.presenter.setAudioOnlyOptionEnabled(it.enabled ?: false)
                    movieRecorder?.releaseAll()
                    setUpCamera()
                }

                // refreshCamera then restarts the recorder only if its size or camera side no
                // longer matches the presenter.
                anonymizeObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        this@RecordingActivity.presenter.anonymised = it
                        refreshCamera()
                    }

                dualMicObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        this@RecordingActivity.presenter.setDualAudioOptionEnabled(it)
                    }

                micPromptObservable.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        this@RecordingActivity.presenter.setMicPromtEnabled(it)
                    }

                // Saved on the presenter and applied to the live recorder without a restart.
                actualCameraPreview.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        this@RecordingActivity.presenter.setActualPreviewEnabled(it)
                        movieRecorder?.setActualCameraPreview(it)
                    }


                // Null emissions are skipped. Any other quality is stored and applied through
                // setQuality, which ignores it if the recorder already uses it.
                qualitySelected.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    it?.let {
                        this@RecordingActivity.qualitySelected = it
                        setQuality(it)
                    }
                }

                gainSelected.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { }

                dropGainThresholdSelected.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { }

                noiseSuppressor.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { }

                dropGainPerSample.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { }

                this@RecordingActivity.presenter.qualitySelected
                // Seeds the screen's quality stream with the current value. The subscriber above
                // also receives it, and setQuality ignores it when nothing changed.
                qualitySelected.onNext(this@RecordingActivity.qualitySelected)
                resList

            }
        }
    }

    /**
     * The icon starts as green, or primary green when the reflection is primary. PENDING overrides
     * it with orange and DISCONNECTED with gray, while ACCEPTED keeps the paired choice. Example:
     * a primary reflection in DISCONNECTED state shows gray; no reflection in ACCEPTED state shows
     * plain green.
     */
    override fun refreshPairingIcon(reflection: IrisReflection?, pairingState: RecordingPresenter.PairingState) {

        val isPaired = reflection != null
        val isPrimary = reflection != null && reflection.isPrimary

        val resId = if (isPaired && isPrimary) R.drawable.circle_button_green_primary else R.drawable.circle_button_green
        var icon: Drawable? = getDrawable(resId)

        when (pairingState) {
            RecordingPresenter.PairingState.PENDING -> icon = getDrawable(R.drawable.circle_button_orange)
            RecordingPresenter.PairingState.ACCEPTED -> {}
            RecordingPresenter.PairingState.DISCONNECTED -> icon = getDrawable(R.drawable.circle_button_gray)
        }


        btnPairing.background = icon
    }

    override fun showAnonymisedMode(anonymised: Boolean) {
        movieRecorder?.setAnonMode(anonymised)
    }

    override fun enableOrientationSensor(enable: Boolean) {
        if (enable) {
            orientationListener.enable()
        } else {
            orientationListener.disable()
        }
    }


    /**
     * Compares only the width of the recorder's file size with the presenter's adjusted size, plus
     * the camera side. Example: an adjusted width of 1920 against a recorder width of 1280 sets
     * restartCamera and releases the recorder, and onCameraStoppedStarted then rebuilds it. With
     * no recorder, the width check compares null with a number, so the flag is set but
     * releaseCamera has nothing to release.
     */
    private fun refreshCamera(): Size {
        val quality = presenter.qualitySelected
        val size = presenter.adjustedSize(quality)

        if (movieRecorder?.fileSize?.width != size.width || movieRecorder?.isFrontCamera != presenter.isFrontCamera) {
            restartCamera = true
            releaseCamera()
        }

        return size
    }

    private fun isCameraSettingsOpened(): Boolean {
        // Checks the fragment manager directly rather than navFragments, so a
        // RecordingSettingsFragment anywhere in it counts.
        return supportFragmentManager.fragments.filterIsInstance<RecordingSettingsFragment>().isNotEmpty()
    }

    private fun getCameraSettingsFragment(): RecordingSettingsFragment? {
        return supportFragmentManager.fragments.filterIsInstance<RecordingSettingsFragment>().firstOrNull()
    }

    private fun loadUploadsDashboard(animate: Boolean = true) {
        val fragment = DashboardFragment()
        // Tapping an upload opens its detail screen on top of the dashboard.
        fragment.onItemUploadTapped = { video ->
            loadUploadDetail(video)
        }
        navFragments.add(fragment, animate)
    }

    private fun loadCameraSettings() {
        val fragment = CameraSettingsFragment()
        // The user is held in a WeakReference, so the fragment does not keep the selected user
        // alive.
        fragment.user = WeakReference(presenter.userSelected)
        navFragments.add(fragment)
    }

    /**
     * Fills the fragment from the current presenter and recorder state before adding it. Camera
     * switching is offered only when the recorder reports more than one camera, so having no
     * recorder counts as unsupported. resList holds the resolutions for the current camera side.
     */
    private fun loadSettingsDashboard(animate: Boolean = true): RecordingSettingsFragment {
        val fragment = RecordingSettingsFragment()
        fragment.user = WeakReference(presenter.userSelected)
        fragment.isAnonymised = presenter.anonymised

        fragment.isRecording = presenter.isRecording()
        fragment.isSwitchCameraSupported = movieRecorder?.numCamerasAvailable?.let { it > 1 } ?: false
        fragment.resList = resolutions.camera169ResAvailable(presenter.isFrontCamera)
        navFragments.add(fragment, animate)
        return fragment
    }

    private fun loadUploadDetail(video: IrisVideo) {
        val fragment = UploadDetailFragment()
        fragment.irisVideo = video
        // Back from the detail screen adds a new dashboard, without animation.
        fragment.onBackTapped = {
            loadUploadsDashboard(false)
        }
        navFragments.add(fragment)
    }

    /**
     * Blocked while the top overlay refuses dismissal. The last view-model argument is the
     * negation of the dual-audio setting for the current reflection's user.
     */
    private fun showAudio() {
        if (!getCanCurrentViewBeDismissed()) {
            return
        }
        val audioViewModel = AudioViewModel(
            presenter.isRecording(),
            presenter.audioSources,
            presenter.externalMic,
            !DualAudioSettings.dualAudioEnabled(presenter.currentReflection?.user)
        )
        val fragment = AudioFragment.create(audioViewModel)
        navFragments.add(fragment)
    }

    /**
     * Saving and deleting on the title screen both just tell the presenter that the title step is
     * finished.
     */
    override fun onSavedReflection(reflection: IrisReflection) {
        presenter.customizeTitleFinished()
    }

    override fun onDeletedReflection(reflection: IrisReflection) {
        presenter.customizeTitleFinished()
    }

    override fun enableRecordingButton(enabled: Boolean) {
        binding.btnStartRecording.isEnabled = enabled
    }

    override fun startRecording() {
        startRecordingVideo()
    }

    override fun startedRecording() {
        // In the background none of the view work below runs, including switching the level
        // source.
        if (isInBackground) return

        presenter.audioSources.builtinSource = movieRecorder?.audioLevelSource()
        startAnimatingRecordingIndicator()
        // Clears the fragment manager itself, not through navFragments.
        supportFragmentManager.removeAll()
        showHideBanner(false)
        binding.btnStartRecording.setText(R.string.stop_recording)
        currentProgressBar.visibility = View.GONE
        binding.recordingTxtSize.visibility = View.VISIBLE
        binding.recordingIndicator.visibility = View.VISIBLE
        binding.recordingTxtTime.visibility = View.VISIBLE
        // Sets the chronometer base to the current elapsed realtime, so the shown time counts up
        // from zero.
        binding.recordingTxtTime.base = SystemClock.elapsedRealtime()
        binding.recordingTxtTime.start()
    }

    fun startAnimatingRecordingIndicator() {
        // Each cycle takes 800 ms: 400 in and 400 out. The blinking stops when isRecording is
        // false at the end of a fade-out.
        val duration = 400L
        // Blinks the indicator: fade in, then fade out and start over
        binding.recordingIndicator.fadein(duration, ended = {
            binding.recordingIndicator.fadeout(duration, ended = {
                if (presenter.isRecording()) startAnimatingRecordingIndicator()
            })
        })
    }

    override fun stoppedRecording() {
        // The level meter goes back to the shared AudioMeter source. The indicator was already
        // hidden by the recorder's stopped callback.
        presenter.audioSources.builtinSource = AudioMeter.getInstance().audioLevelSource()

        binding.recordingTxtTime.stop()
        binding.recordingFade.fadeout()
    }


    override fun showVideoSize(text: String) {
        binding.recordingTxtSize.text = text
    }

    override fun hideSettings(hide: Boolean) {
        binding.btnCameraSettings.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }


    /**
     * Orders sizes by pixel count; signum turns the difference into -1, 0 or 1. Example: 1920x1080
     * against 1280x720 gives 2073600 - 921600 > 0, so 1.
     */
    class CompareSizesByArea : Comparator<Size> {

        override fun compare(lhs: Size, rhs: Size) =
            // We cast here to ensure the multiplications won't overflow
            java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)

    }


    /**
     * Prefers exactly 640x480 and otherwise takes the last entry; choices must not be empty.
     */
    private fun chooseVideoSize(choices: Array<Size>) = choices.firstOrNull {
        it.width == 640 && it.height == 480
    } ?: choices[choices.size - 1]

    /**
     * A choice qualifies when its height equals width * h / w under integer division and both of
     * its sides reach the requested ones. Example: with ratio 16:9, 1920x1080 matches because 1920
     * * 9 / 16 = 1080.
     */
    private fun chooseOptimalSize(
        choices: Array<Size>, width: Int, height: Int, aspectRatio: Size
    ): Size {
        // Collect the supported resolutions that are at least as big as the preview Surface
        val bigEnough = ArrayList<Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height
        for (option in choices) {
            if (option.height == option.width * h / w && option.width >= width && option.height >= height) {
                bigEnough.add(option)
            }
        }

        // Pick the smallest of those, assuming we found any
        return if (bigEnough.size > 0) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            // No choice qualified, so the first entry is returned as is; an empty array throws
            // here.
            choices[0]
        }
    }


    /**
     * Stops the camera
     */
    private fun releaseCamera() {
        // Does nothing without a recorder. Otherwise any recording is stopped before the
        // recorder's resources are released.
        movieRecorder?.let {
            it.stopRecording()
            it.releaseAll()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // permissionsRequested runs first, so the presenter already counts permissions as asked
        // when it handles the result; onStart relies on that to decide whether to show the
        // settings prompt.
        presenter.permissionsRequested()
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * On devices whose natural orientation is landscape, 90 is subtracted first: 330 becomes 240,
     * which counts as landscape, and readings under 90 turn negative, which also counts as
     * landscape. Nothing happens without a current reflection or when the landscape state is
     * unchanged.
     */
    fun orientationChanged(o: Int) {
        val orientation = if (presenter.deviceDefaultOrientation == Configuration.ORIENTATION_LANDSCAPE) o - 90 else o
        if (presenter.currentReflection == null) return
        if (landscape == isLandscapeRight(orientation)) return
        landscape = isLandscapeRight(orientation)
        if (!landscape) {
            // Leaving landscape shows the warning after a delay and, when not recording, replaces
            // the start button's look with a rotation icon and squeezes its text to zero width.
            setOrientationViewVisibleWithDelay()

            orientationView.txtOrientation.text =
                if (presenter.isRecording()) resources.getString(R.string.orientation_warning_recording) else resources.getString(
                    R.string.orientation_warning
                )
            if (!presenter.isRecording()) {
                binding.btnStartRecording.setDrawable(R.drawable.screen_rotation)
                binding.btnStartRecording.textScaleX = 0.0f
            }
        } else {
            // Back in landscape: the pending warning is cancelled, the overlay is hidden and the
            // button is restored.
            showOrientationTimer?.cancel()
            showOrientationTimer = null
            orientationView.visibility = View.GONE

            binding.btnStartRecording.setDrawable()
            binding.btnStartRecording.textScaleX = 1.0f
        }
    }

    /**
     * At most one pending task exists, so repeated portrait readings do not stack warnings. The
     * task runs on the Timer's own thread and posts the field clearing and visibility change to
     * the UI thread. Returning to landscape within the 1 second delay cancels it.
     */
    private fun setOrientationViewVisibleWithDelay() {
        if (showOrientationTimer != null) return
        // A new Timer is created for each warning. The task cancels its own timer when it fires,
        // and the overridden cancel does the same, so the timer thread ends in both cases.
        val timer = Timer()
        val delay = TimeUnit.SECONDS.toMillis(1)
        val task = object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread {
                    // Identity check: if the task was cancelled or replaced before the UI thread
                    // gets here, it does nothing.
                    if (showOrientationTimer !== this) return@runOnUiThread
                    showOrientationTimer = null
                    orientationView.visibility = View.VISIBLE
                }
            }

            override fun cancel(): Boolean {
                timer.cancel()
                return super.cancel()
            }
        }
        timer.schedule(task, delay)
        showOrientationTimer = task
    }

    /**
     * Example: a 1920 by 1080 profile gives "1920 x 1080", with spaces, unlike Size.stringSize.
     */
    val CamcorderProfile.stringResolution: String
        get() = "$videoFrameWidth x $videoFrameHeight"

    /**
     * Same as the enabled branch of the fade-screen toggle, but without the check for a running
     * recording.
     */
    override fun fadeoutRecordingScreen() {
        showHideBanner(true, BannerData.FadeIn(this, { showCameraSettings() }))
        binding.recordingFade.fadein()
    }

    /**
     * Starts the login flow over navFragments. The presenter gets the authenticated user only
     * after the dialog beneath the login has been popped.
     */
    override fun showSelectUserDialog() {
        val coordinator = SelectUserCoordinator(navFragments, this, false)
        coordinator.onUserAuthenticated = { user ->
            // The coordinator closes the login; the select-user dialog beneath it closes here.
            navFragments.goBack()
            presenter.authenticatedUser(user)
        }
        coordinator.start()
    }

    /**
     * Gives an open settings screen the newly selected user, then re-applies the quality.
     * Re-applying does nothing when there is no recorder or it already uses that quality.
     */
    override fun reloadCamera() {
        getCameraSettingsFragment()?.user = WeakReference(presenter.userSelected)
        setQuality(qualitySelected)
    }

    /**
     * The details string takes its profile from presenter.qualitySelected but its label from the
     * argument. Both callers here set the presenter's quality first, so the two match.
     */
    private fun setQuality(quality: VideoQuality) {
        if (movieRecorder == null) return
        if (quality == movieRecorder?.quality) return
        val profile = presenter.qualitySelected.camProfile()
        movieRecorder?.setQuality(quality)
        presenter.setRecordingResDetails("$quality-${profile?.videoFrameRate}-${profile?.videoBitRate}-${profile?.audioBitRate}-${profile?.audioSampleRate}")
    }

    override fun showStatus(status: StartButtonStatus) {
        // Only these four states change the button, and any other status leaves it as it is.
        // RECORDING and PAIRING_SYNC change only the text and keep the current background.
        when (status) {
            StartButtonStatus.USER_NO_SELECTED -> {
                binding.btnStartRecording.text = getString(R.string.login_dialog_login_button)
                binding.btnStartRecording.background = getDrawable(R.drawable.circle_main_button_green)
            }
            StartButtonStatus.READY_TO_RECORD -> {
                binding.btnStartRecording.text = getString(R.string.start_recording)
                binding.btnStartRecording.background = getDrawable(R.drawable.circle_big_record_button)
            }
            StartButtonStatus.RECORDING -> {
                binding.btnStartRecording.text = getString(R.string.stop_recording)
            }
            StartButtonStatus.PAIRING_SYNC -> {
                binding.btnStartRecording.text = getString(R.string.pairing_sync)
            }
            else -> {}
        }
    }

    private fun startRecordingVideo() {
        // A new file path for the selected user on each start. The recorder reports back through
        // onRecordingStarted.
        val filePath = UrlHelper.generateVideoFilePath(this, user = presenter.userSelected)
        IrisLogger.logInfo(presenter.irisVideo, " $TAG: startRecording: url: $filePath")
        movieRecorder?.startRecording(filePath)
    }

    override fun stopRecording() {
        // Turns repeated stop requests into no-ops until the stopped or error callback, or a throw
        // in stopRecordingVideo, clears isStopping. The fade banner is hidden before the recorder
        // is told to stop.
        if (isStopping) return
        isStopping = true
        binding.recordingTxtTime.stop()
        showHideBanner(false, BannerData.FadeIn(this))
        stopRecordingVideo()
    }

    override fun showHideBanner(show: Boolean, bannerData: BannerData?) {
        // With bannerData null, every view falls back to the personal-device banner with its text
        // and logout button, and a tap on the layout does nothing.
        val layout: RelativeLayout = bannerData?.let { findViewById<RelativeLayout>(it.layoutId) }
            ?: binding.recordingBannerPersonalDevice
        val textView: TextView = bannerData?.let { findViewById<TextView>(it.textId) } ?: txtBanner
        val closeButton: ImageButton = bannerData?.let { findViewById<ImageButton>(it.imageButtonId) }
            ?: binding.recordingBannerLogout
        val layoutId = bannerData?.layoutId ?: binding.recordingBannerPersonalDevice.id

        // Any fade still running on the same layout is cancelled, so the new fade replaces it
        // rather than competing with it.
        bannerAnimations[layoutId]?.cancel()
        bannerAnimations.remove(layoutId)
        val animator = if (show) {
            layout.fadein(setVisibility = true)
        } else {
            layout.fadeout(setVisibility = true)
        }
        // If the fade returns no animator, nothing is tracked for this id.
        animator?.let { bannerAnimations[layoutId] = it }

        if (bannerData != null) {
            closeButton.visibility = if (bannerData.closeButton) View.VISIBLE else View.GONE
            textView.text = bannerData.text
            layout.setOnClickListener {
                bannerData.action?.invoke()
            }
            // Showing a banner that has timeDisappear schedules its own hide through
            // bannersHandler; hiding it cancels that schedule.
            if (show) {
                bannerData.timeDisappear?.let { timeDisappear ->
                    bannersHandler.post(bannerData, timeDisappear) {
                        showHideBanner(false, bannerData)
                    }
                }
            } else {
                bannersHandler.cancel(bannerData)
            }
        } else {
            layout.setOnClickListener { }
        }
    }

    override fun showAlert(title: String, desc: String, ok: (() -> Unit)?) {
        // Skipped once the activity is finishing. Otherwise the alert is posted to the UI thread,
        // so callers on any thread can use it.
        if (!isFinishing) {
            runOnUiThread {
                Alerts.showWarningError(this, title, desc, ok)
            }
        }
    }

    override fun showAlertCancelOption(title: String, desc: String, okTitle: String?, ok: () -> Unit) {
        // Same finishing check and UI-thread hop as showAlert, with a cancel option and an
        // optional OK label.
        if (!isFinishing) {
            runOnUiThread {
                Alerts.showChooseError(this, title, desc, ok, okTitle = okTitle)
            }
        }
    }

    override fun loading(loading: Boolean, text: String?) {
        if (loading) {
            binding.progressbar.visibility = View.VISIBLE
            binding.recordingProgressText.visibility = View.VISIBLE
        } else {
            binding.progressbar.visibility = View.GONE
            binding.recordingProgressText.visibility = View.GONE
        }
        // The text is set even when hiding, so a null text clears the label.
        binding.recordingProgressText.text = text
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }

    override fun restoreViews() {
        // Undoes startedRecording's view changes: clears and hides the timer and size, hides the
        // indicator, resets the start button's background and shows the settings button and upload
        // progress again.
        binding.recordingTxtTime.text = ""
        binding.recordingTxtTime.visibility = View.GONE
        binding.recordingIndicator.visibility = View.GONE
        binding.recordingTxtSize.text = ""
        binding.recordingTxtSize.visibility = View.GONE
        binding.btnStartRecording.background = getDrawable(R.drawable.circle_big_primary_button)
        binding.btnStartRecording.visibility = View.VISIBLE
        binding.btnCameraSettings.visibility = View.VISIBLE
        currentProgressBar.visibility = View.VISIBLE
    }

    override fun showAmplitude(amplitude: Int) {
        volume = amplitude
    }

    private fun stopRecordingVideo() {
        // A throw counts as a failed stop: isStopping is cleared so later stops aren't ignored,
        // the message is shown in a toast and the presenter is told about the error.
        try {
            movieRecorder?.stopRecording()
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
            isStopping = false
            presenter.logoutIfNeeded()
            presenter.recordingError()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configureOrientation(newConfig.orientation)
    }
    private fun configureOrientation(orientation: Int) {
        val params = fragmentUploads.layoutParams as ConstraintLayout.LayoutParams
        // The uploads panel takes 75% of the width in landscape and the full width otherwise;
        // requestLayout applies the changed params.
        params.matchConstraintPercentWidth = if (orientation == Configuration.ORIENTATION_LANDSCAPE) 0.75f else 1.0f
        fragmentUploads.requestLayout()
    }

    // A negative value (unknown orientation) counts as landscape
    private fun isLandscapeRight(o: Int): Boolean {
        if (o < 0) return true
        // Among non-negative readings, only 240 to 299 counts as landscape; 0 to 29 and 330 and
        // above fall through to false. Examples: 270 gives true, 90 gives false, 10 gives false.
        if (o in 30 until 330) {
            return when (o) {
                in 60 until 120 -> false
                in 150 until 210 -> false
                in 240 until 300 -> true
                else -> false
            }
        }
        return false
    }

    /**
     * Converts a Surface rotation index to degrees. Anything other than 0, 1 or 2 maps to 270,
     * including 3 or an out-of-range 7.
     */
    fun orientation(rotation: Int): Int =
        when (rotation) {
            0 -> 0
            1 -> 90
            2 -> 180
            else -> 270
        }

    val REQUEST_ALL_PERMISSIONS = 200
    /**
     * Gain applied by setDefaultGain, keyed by Build.MODEL; the model string must match exactly.
     */
    private val gainDefaults = hashMapOf(
        "TB328FU" to GainData(8f, 60f, 0.35f, true),
    )
    private val gainBTapply = hashMapOf("SM-T290" to arrayListOf("Baseus BA03"))

    /**
     * Tracks the timed auto-hide for each BannerData; showHideBanner posts and cancels through it.
     */
    private val bannersHandler = BannerHideHandler<BannerData>()

}

/**
 * Example: a 1280 by 720 size gives "1280x720", with no spaces.
 */
fun Size.stringSize() = "$width" + "x$height"
