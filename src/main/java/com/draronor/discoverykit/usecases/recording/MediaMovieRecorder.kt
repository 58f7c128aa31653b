/*
 * Wraps CameraX into a recorder that shows a live preview, records video with audio to a file and
 * reports progress through MovieRecorderListener and an amplitude LiveData. setup stores the
 * quality and lens, waits for the ProcessCameraProvider and calls bindCameraUseCases, which builds
 * a fresh Recorder in setupVideoCapture and binds it with a Preview to the activity's lifecycle.
 * setup must complete before startRecording, bitRate or any setter that reads quality with !!.
 * setQuality, setAnonMode and isFrontCamera all rebind by calling setup again. Callbacks run on
 * the main-thread executor.
 */
package com.draronor.discoverykit.usecases.recording

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.util.Log
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.annotation.OptIn
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.impl.UseCaseConfigFactory
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.PendingRecording
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.app.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.GainData
import com.draronor.discoverykit.managers.PermissionManager
import java.io.File
import java.lang.reflect.InvocationTargetException
import kotlin.math.roundToInt

/**
 * Class responsible for the recording interaction in this kit
 */

class MediaMovieRecorder(
    val activity: Activity,
    val previewView: PreviewView,
    var isAnonymise: Boolean,
    val actualCameraPreview: Boolean,
    override val listener: MovieRecorderListener? = null
) : MovieRecorder {

    /**
     * Every call to setup adds another listener to this future, and each listener rebinds the
     * camera once the provider is ready.
     */
    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> =
        ProcessCameraProvider.getInstance(activity)
    /**
     * Stays null until the first setup listener runs, and startRecording reports an internal error
     * while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * The cast requires the activity to be an androidx.core ComponentActivity.
     */
    private val permissionManager = PermissionManager(activity as ComponentActivity)
    private val cameraExecutor = ContextCompat.getMainExecutor(activity)

    override val quality: VideoQuality?
        get() = videoQuality
    private var videoQuality: VideoQuality? = null
    /**
     * Replaced on every bind, so a recording must be started after the latest setup has finished.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>
    private var frontCamera = false
    private var camera: Camera? = null
    private var preview: Preview? = null

    private lateinit var recorder: Recorder
    /**
     * Reads the lateinit recorder, so it throws UninitializedPropertyAccessException before the
     * first bind.
     */
    override val bitRate: Int
        get() = recorder.targetVideoEncodingBitRate

    private var currentRecording: Recording? = null
    /**
     * Receives the averaged audio amplitude times 100, using postValue so any thread can publish
     * it.
     */
    private val audioAmplitude = MutableLiveData<Int>()
    private val TAG = "MediaMovieRecorder"

    /**
     * Added to the use-case group only in anonymise mode.
     */
    private val cameraEffect = EdgeSurfaceCameraEffect()

    @SuppressLint("MissingPermission")
    override fun startRecording(fileUrl: String) {
        // Without microphone permission it asks for it and returns without recording, so the
        // caller must call startRecording again once permission is granted.
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionManager.requestRecording()
            return
        }
        if (cameraProvider != null) {
            // Overrides the fixed ROTATION_90 from setupVideoCapture with the display's current
            // rotation.
            videoCapture.targetRotation = previewView.display.rotation

            val newVideo = File(fileUrl)

            val outputOptions =
                FileOutputOptions.Builder(
                    newVideo,
                ).build()

            val pendingRecording = prepareForRecording(outputOptions)

            // skipCounter and avg are local to this recording, so every new recording starts with
            // a fresh average.
            var skipCounter = 0
            val avg = mutableListOf<Double>()
            currentRecording = pendingRecording.start(cameraExecutor) { recordEvent ->
                when (recordEvent) {
                    is VideoRecordEvent.Start -> {
                        listener?.onRecordingStarted(fileUrl)
                    }

                    is VideoRecordEvent.Finalize -> {
                        recordEvent.also {
                            if (it.hasError()) {
                                this.listener?.onError(Error(it.cause))
                            } else {
                                this.listener?.onRecordingStopped(fileUrl)
                            }
                        }

                    }

                    is VideoRecordEvent.Status -> {
                        //Post amplitude value manually in order to save CPU cycles and not make it too fast
                        if (skipCounter >= skipAudio) {
                            // The average is posted once five samples are buffered, so on the
                            // sixth status event and every fifth after it; for amplitudes 0.1,
                            // 0.2, 0.3, 0.2 and 0.2 it posts 20.
                            val roundedValue = (avg.average() * 100).roundToInt()
                            audioAmplitude.postValue(roundedValue)
                            skipCounter = 0
                            avg.clear()
                        }
                        // The sample is added after the check, so it counts toward the next
                        // window.
                        val amplitude = recordEvent.recordingStats.audioStats.audioAmplitude
                        avg.add(amplitude)
                        skipCounter += 1
                    }
                }
            }
        } else {
            listener?.onError(Error(activity.getString(R.string.iris_error_internal)))
        }
    }

    /**
     * Audio is always enabled, which needs the RECORD_AUDIO permission checked in startRecording.
     */
    private fun prepareForRecording(outputOptions: FileOutputOptions): PendingRecording {
        return recorder.prepareRecording(
            activity,
            outputOptions
        ).withAudioEnabled()
    }

    override fun stopRecording() {
        // stop only requests finalisation, and the Finalize event later reaches the listener
        // through the callback even though release has already dropped the reference.
        currentRecording?.stop()
        release()
    }

    override fun setAnonMode(anonMode: Boolean) {
        this.isAnonymise = anonMode
        // The camera is unbound first, and setup then rebuilds the Recorder so the anonymise
        // quality rules take effect; quality must already be set.
        releaseAll()
        setup(quality = quality!!, frontCamera = frontCamera)
    }

    override fun setActualCameraPreview(actualPreview: Boolean) {
        previewView.scaleType =
            if (actualPreview) PreviewView.ScaleType.FIT_CENTER else PreviewView.ScaleType.FILL_CENTER
    }

    override fun setQuality(quality: VideoQuality) {
        this.videoQuality = quality
        releaseAll()
        // The camera is rebuilt with the new quality and the current lens.
        setup(quality, frontCamera)
    }

    /**
     * Returns 0 until the provider has been obtained.
     */
    override val numCamerasAvailable: Int
        get() = cameraProvider?.availableCameraInfos?.size ?: 0

    override fun setup(quality: VideoQuality, frontCamera: Boolean) {
        Log.d(TAG, "setup size " + quality + ", frontCamera: " + frontCamera)

        this.frontCamera = frontCamera
        this.videoQuality = quality

        // Reapplies the constructor's scale type on every setup.
        setActualCameraPreview(actualCameraPreview)

        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()
            this.cameraProvider = cameraProvider

            bindCameraUseCases(cameraProvider, quality)

        }, cameraExecutor)
    }

    @OptIn(ExperimentalCamera2Interop::class)
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider, quality: VideoQuality) {
        // Clears earlier bindings, because the activity lifecycle would keep the old Preview and
        // VideoCapture bound.
        cameraProvider.unbindAll()

        // Must run before the group is built, because the group takes videoCapture from this call.
        setupVideoCapture(quality)

        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()

        val preview = Preview.Builder()
            .setResolutionSelector(resolutionSelector)
            .setCaptureType(UseCaseConfigFactory.CaptureType.VIDEO_CAPTURE).build()

        val useCaseGroupBuilder =
            UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(videoCapture)
        if (isAnonymise) {
            useCaseGroupBuilder.addEffect(cameraEffect)
        }

        val useCaseGroup = useCaseGroupBuilder.build()

        var cameraSelector =
            if (frontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        // If the requested lens is missing, the other default lens is used without a second check,
        // so binding can still fail.
        if (!cameraProvider.hasCamera(cameraSelector)) {
            cameraSelector =
                if (!frontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        }

        // Only IllegalArgumentException is caught and sent to the listener, and other binding
        // exceptions propagate.
        try {
            // Bind use cases to camera
            val camera = cameraProvider.bindToLifecycle(
                activity as LifecycleOwner, cameraSelector, useCaseGroup
            )
            this.camera = camera

            // Auto mode, continuous video focus and an unlocked exposure are applied only when a
            // frame-rate range is found, otherwise the camera keeps its defaults.
            val range = getRange(camera)
            if (range != null) {
                camera.let {
                    Camera2CameraControl.from(it.cameraControl)
                        .setCaptureRequestOptions(
                            CaptureRequestOptions.Builder()
                                .setCaptureRequestOption(
                                    CaptureRequest.CONTROL_MODE,
                                    CameraMetadata.CONTROL_MODE_AUTO
                                )
                                .setCaptureRequestOption(
                                    CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                                )
                                .setCaptureRequestOption(CaptureRequest.CONTROL_AE_LOCK, false)
                                .setCaptureRequestOption(
                                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                                    range
                                )
                                .build()
                        )
                }
            }

            // Connect the preview use case to the previewView
            preview.setSurfaceProvider(
                previewView.surfaceProvider
            )
            this.preview = preview
        } catch (exc: IllegalArgumentException) {
            this.listener?.onError(Error(exc))
        }
    }

    /**
     * Chooses the supported range whose upper bound is at least 20 fps and as small as possible.
     * For [15,15], [15,30], [24,24] and [30,30] it returns [24,24], and it returns null when no
     * upper bound reaches 20.
     */
    private fun getRange(camera: Camera): Range<Int>? {
        val ranges = camera.cameraInfo.supportedFrameRateRanges.sortedWith(
            compareBy({ it.lower }, { it.upper })
        )

        Log.d(TAG, ranges.toString())
        var final: Range<Int>? = null
        for (range in ranges) {
            val max = range.upper
            if (max >= 20) {
                if (final == null) {
                    final = range
                } else {
                    // A strict comparison keeps the earlier range on ties, so after sorting the
                    // one with the lower minimum wins.
                    if (max < final.upper) {
                        final = range
                    }
                }

            }
        }
        Log.d(TAG, "final $final")
        return final
    }

    @SuppressLint("MissingPermission")
    private fun setupVideoCapture(quality: VideoQuality) {
        Log.d(TAG, "createNewRecorder quality: $quality")
        val builder = Recorder.Builder()

        // Sets stereo audio on the builder's private MediaSpec builder, and the step is skipped
        // when the reflection returns null.
        val builder1 = builder.mediaSpecsBuilder()
        builder1?.configureAudio {
            it.setChannelCount(2)
        }
        // Failures to set the microphone source are ignored, so the Recorder keeps its default
        // source.
        try {
            // Force the microphone as audio source through reflection
            builder::class.java.getDeclaredMethod(
                "setAudioSource", Int::class.java
            ).let {
                it.isAccessible = true
                it.invoke(builder, MediaRecorder.AudioSource.MIC)
            }
        } catch (e: IllegalAccessException) {
            //ignore
        } catch (e: IllegalArgumentException) {
            //ignore
        } catch (e: InvocationTargetException) {
            //ignore
        } catch (e: NoSuchMethodException) {
            //ignore
        }

        // Support for the quality is tested against the first camera the provider lists, and false
        // is assumed when no camera or provider is available.
        val camera = cameraProvider?.availableCameraInfos?.firstOrNull()
        val supported = camera?.let { quality.isSupported(it) } ?: false

        builder
            .setExecutor(ContextCompat.getMainExecutor(activity))
            .setAspectRatio(AspectRatio.RATIO_16_9)

        // make sure the camera does not upload in full resolution when anonymising
        if (isAnonymise) {
            // Anonymise mode ignores the requested quality and records at the lowest quality with
            // the LOW bitrate.
            builder.setQualitySelector(QualitySelector.from(Quality.LOWEST))
            builder.setTargetVideoEncodingBitRate(VideoQuality.LOW.bitrate())
        } else {
            builder.setQualitySelector(quality.qualitySelector())
            if (supported) {
                builder.setTargetVideoEncodingBitRate(quality.bitrate())
            } else {
                // An unsupported quality keeps its quality selector but falls back to the LOW
                // bitrate.
                builder.setTargetVideoEncodingBitRate(VideoQuality.LOW.bitrate())
            }
        }
        val recorder = builder.build()
        this.videoCapture = VideoCapture.withOutput(recorder)
        this.videoCapture.targetRotation = Surface.ROTATION_90
        this.recorder = recorder
    }

    override fun audioAmplitude(): LiveData<Int> {
        return audioAmplitude
    }

    override fun release() {
        // Only drops the reference, neither stopping the recording nor unbinding the camera.
        currentRecording = null
    }

    override fun releaseAll() {
        // Unbinds every use case from the provider, which ends the preview.
        cameraProvider?.unbindAll()
        currentRecording = null
    }

    override var isFrontCamera: Boolean
        get() = this.frontCamera
        set(value) {
            this.frontCamera = value
            // Calls setup again with the stored quality, and setup's bind unbinds the old lens, so
            // quality must already be set.
            release()
            setup(quality = quality!!, frontCamera = this.frontCamera)
        }
    override val audioGain: Float? = null

    override fun autoFocus() {
        // Auto focus is done in bindCameraUseCases
    }

    override fun applyGain(gainData: GainData) {
        // Currently not used
    }

    /**
     * Always null, and assignments are discarded.
     */
    override var fileSize: Size?
        get() = null
        set(value) {}

    companion object {
        /**
         * The number of status events averaged into each amplitude value.
         */
        val skipAudio = 5
    }
}
