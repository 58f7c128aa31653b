/*
 * A progress bar that follows the upload of one IrisVideo. Assigning irisVideo detaches from any
 * previous video, registers this view as the new video's upload and encryption listener,
 * subscribes to its upload observable on the main thread, and redraws for the current status. Each
 * status is also published on statusSubject. Attaching to a window reassigns the same video to
 * reconnect, and detaching releases the listeners and the subscription.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.EncryptionProgressListener
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadProgressListener
import com.draronor.discoverykit.model.UploadStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.runOnUiThread

class UploadProgressView(context: Context, attrs: AttributeSet) : ProgressBar(context, attrs),
        UploadProgressListener, EncryptionProgressListener {

    /**
     * This emits the status applied by updateStatus, or unknown when the video is cleared. As a
     * PublishSubject, it replays nothing to late subscribers.
     */
    val statusSubject: PublishSubject<UploadStatus> = PublishSubject.create()

    private var uploadDisposable: Disposable? = null

    var irisVideo: IrisVideo? = null
        set(value) {
            // This runs while field still holds the old video, so that video's listeners are
            // cleared before the new one is stored.
            releaseVideo()
            field = value
            if (value != null) {

                value.uploadProgressListener = this
                value.encryptionProgressListener = this
                // Progress arrives as a fraction, so 0.42 becomes 42 on the bar. Because of the
                // safe calls, a video without an observable leaves the disposable null.
                uploadDisposable = value.videoUploadObservable?.observeOn(AndroidSchedulers.mainThread())
                        ?.doOnNext { uploadProgress ->
                            progress = (uploadProgress.progress * 100).toInt()
                        }?.subscribe()
                updateStatus(value)
            } else {
                statusSubject.onNext(UploadStatus.unknown)
            }
        }

    init {
        indeterminateDrawable = resources.getDrawable(
                R.drawable.progressbar_states_progress_indeterminate, null
        )
    }

    private fun releaseVideo() {
        uploadDisposable?.dispose()
        uploadDisposable = null
        irisVideo?.let {
            // The identity checks clear only listeners that still point at this view, so a
            // listener set by another view stays in place.
            if (it.uploadProgressListener === this) it.uploadProgressListener = null
            if (it.encryptionProgressListener === this) it.encryptionProgressListener = null
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-running the setter rebuilds the listeners and the subscription that
        // onDetachedFromWindow released.
        irisVideo?.let { irisVideo = it }
    }

    override fun onDetachedFromWindow() {
        releaseVideo()
        super.onDetachedFromWindow()
    }

    private fun updateStatus(it: IrisVideo) {
        when (it.uploadStatus) {
            UploadStatus.error -> {
                progress = 100
                progressDrawable = resources.getDrawable(
                        R.drawable.progressbar_states_error, null
                )
                isIndeterminate = false
            }
            UploadStatus.completed -> {
                progress = 100
                progressDrawable = resources.getDrawable(
                        R.drawable.progressbar_states_completed, null
                )
                isIndeterminate = false
            }
            UploadStatus.inProgress -> {
                progress = (it.videoProgress.uploadProgress * 100).toInt()
                progressDrawable = resources.getDrawable(
                        R.drawable.progressbar_states_inprogress, null
                )
                isIndeterminate = false
            }
            // Authenticating only switches to indeterminate mode and keeps the previous drawable
            // and progress.
            UploadStatus.authenticating -> isIndeterminate = true
            UploadStatus.encrypting -> {
                progressDrawable = resources.getDrawable(
                        R.drawable.progressbar_states_encrypting, null
                )
                isIndeterminate = false
            }
            // The encrypting drawable is reused here, shown in indeterminate mode.
            UploadStatus.addingAudioTracks -> {
                isIndeterminate = true
                progressDrawable = resources.getDrawable(
                        R.drawable.progressbar_states_encrypting, null
                )
            }
            else -> {
                // Any other status resets to an empty bar with the default drawable.
                isIndeterminate = false
                progress = 0
                progressDrawable = resources.getDrawable(R.drawable.progressbar_states, null)
            }
        }
        statusSubject.onNext(it.uploadStatus)
    }


    override fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long) {
        this.progress = (progress * 100).toInt()
    }

    override fun onStatusChanged(video: IrisVideo) {
        // runOnUiThread posts the drawable and mode changes to the main thread.
        context.runOnUiThread {
            updateStatus(video)
        }
    }

    override fun onEncryptionProgressChanged(progress: Int) {
        // Encryption progress is already an integer and is applied without scaling.
        this.progress = progress
    }
}
