/*
 * Implements MovieRecorder for sound only. A MediaRecorder captures the microphone into an MPEG-4
 * AAC file, and the camera, quality, gain and release members do nothing. startRecording prepares
 * and starts the recorder, tells the listener, and polls the amplitude on the main thread into
 * LiveData read through audioAmplitude(). stopRecording ends the polling, stops and releases the
 * recorder, and reports the file path, so each take uses a new MediaRecorder.
 */
package com.draronor.discoverykit.usecases.recording

import android.app.Activity
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Size

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.data.common.GainData

class AudioRecorder(
    val activity: Activity,
    override val listener: MovieRecorderListener?,
    override val audioGain: Float?,
    override val bitRate: Int
) : MovieRecorder {

    /**
     * Null until setup runs and again once a stop has released it; startRecording then sets up a
     * new one.
     */
    private var mediaRecorder: MediaRecorder? = null
    override var fileSize: Size? = null
    override var isFrontCamera: Boolean = false
    override val numCamerasAvailable: Int = 0
    private var outputPath: String? = null
    override val quality: VideoQuality? = null
    /**
     * Filled with postValue, so the latest reading reaches observers on the main thread.
     */
    private val audioAmplitude = MutableLiveData<Int>()

    private val handler = Handler(Looper.getMainLooper())
    private var amplitudeRunnable: Runnable? = null

    /**
     * These overrides are empty, so calling them leaves the recorder unchanged.
     */
    override fun setQuality(quality: VideoQuality) {
    }

    override fun setAnonMode(anonMode: Boolean) {
    }

    override fun setActualCameraPreview(actualPreview: Boolean) {
    }

    override fun startRecording(fileUrl: String) {
        outputPath = fileUrl
        // A stopped take released its MediaRecorder, so a new one is set up for this take.
        if (mediaRecorder == null) setup(VideoQuality.default, isFrontCamera)
        // MediaRecorder needs the output file set before prepare.
        mediaRecorder?.setOutputFile(outputPath)
        try {
            mediaRecorder?.prepare()
            mediaRecorder?.start()
            listener?.onRecordingStarted(fileUrl)
        } catch (e: Exception) {
            // A failed prepare or start is logged and reported to the listener. onRecordingStarted
            // is skipped and polling does not start.
            e.printStackTrace()
            listener?.onError(Error(e))
            return
        }
        // Polls the recorder's amplitude every 500 ms, scaled to 0..100
        amplitudeRunnable = object : Runnable {
            override fun run() {
                mediaRecorder?.maxAmplitude?.let { amplitude ->
                    val normalized = (amplitude / 32767.0 * 100).toInt()
                    audioAmplitude.postValue(normalized)
                }
                // Reposts itself, so polling keeps going until stopRecording removes the callback.
                handler.postDelayed(this, 500)
            }
        }
        handler.post(amplitudeRunnable!!)
    }

    override fun stopRecording() {
        try {
            // Removed first; otherwise the loop would keep posting itself after the recorder is
            // gone.
            amplitudeRunnable?.let { handler.removeCallbacks(it) }
            try {
                mediaRecorder?.stop()
            } finally {
                mediaRecorder?.release()
                mediaRecorder = null
            }
            outputPath?.let { path ->
                listener?.onRecordingStopped(path)
            }
            // Cleared so a second stopRecording does not report the same file again.
            outputPath = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setup(quality: VideoQuality, frontCamera: Boolean) {
        // The quality and frontCamera arguments do not affect this setup. The source, format and
        // encoder are set in the order MediaRecorder requires.
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioChannels(2)
            setAudioSamplingRate(44100)
            setAudioEncodingBitRate(128000)
            // Reports a bare Error; the what and extra codes are dropped.
            setOnErrorListener { _, _, _ -> listener?.onError(Error()) }
        }
    }

    override fun applyGain(gainData: GainData) {
    }

    override fun autoFocus() {
    }

    override fun audioAmplitude(): LiveData<Int> {
        return audioAmplitude
    }

    /**
     * Both release methods are empty, so the recorder is freed only by stopRecording.
     */
    override fun release() {
    }

    override fun releaseAll() {
    }
}
