/*
 * A layout that shows the upload state of one IrisVideo with a horizontal bar, a text line and an
 * icon. Assigning irisVideo registers this view as the video's encryption progress listener and
 * subscribes to its status and upload progress streams. Each status event reruns updateStatus,
 * which picks the bar drawable, text, colours and icon for the video's UploadStatus, while upload
 * and encryption progress events only move the bar. The composite disposable holds the current
 * video's subscriptions: it is cleared on each reassignment and disposed by dispose(), after which
 * any subscription added to it is disposed at once.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.EncryptionProgressListener
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class HorizontalProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), EncryptionProgressListener {
	/**
	 * One line in the small form, ten otherwise; the current video is rendered again so that the
	 * error text switches between the generic string and the detailed message.
	 */
	var smallVersion: Boolean = false
		set(value) {
			field = value
			textView?.maxLines = if (field) { 1 } else { 10 }
			irisVideo?.let { updateStatus(it) }
		}

    /**
     * Writes straight to the bar; a later status or progress event can overwrite the value.
     */
    var progress: Int = 0
        set(value) {
            field = value
            progressBar.progress = value
        }

    private val disposables = CompositeDisposable()
    private val textView: TextView
    private val progressBar: ProgressBar
    private val iconView: ImageView

	var irisVideo: IrisVideo? = null
		set(value) {
			disposables.clear()
			// The old video's listener is cleared only if it still points at this view, so a view
			// that has since taken over that video keeps its registration.
			field?.let { if (it.encryptionProgressListener === this) it.encryptionProgressListener = null }
			field = value
			// A non-null video becomes the encryption listener, is subscribed and rendered at
			// once. Earlier subscriptions and listener are cleared on every assignment, including
			// null.
			field?.let { it2 ->
				it2.encryptionProgressListener = this
				subscribeEvents(it2)
				updateStatus(it2)
			}
		}

    init {
        // The layout is attached to this view; a missing id throws here, not later.
        val view = inflate(context, R.layout.horizontal_progress_view_layout, this)
        textView = view.findViewById(R.id.horizontal_progress_text)!!
        progressBar = view.findViewById(R.id.horizontal_progress_bar)!!
        iconView = view.findViewById(R.id.horizontal_progress_icon)!!

		// Until a video is assigned the bar uses the in-progress style.
		progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_inprogress, null)

        setup()
    }

    private fun setup() {
        // At construction smallVersion is still false, so this sets ten lines.
        textView.maxLines = if (smallVersion) 1 else 10
    }

    private fun subscribeEvents(irisVideo: IrisVideo) {
        // Only the signal is used: updateStatus reads the status from the video itself, not from
        // the emitted value. The error handler is empty, so after a stream error the view keeps
        // its last state.
        val disposable = irisVideo.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe({
            updateStatus(irisVideo)
        }, {
        })

        disposables.add(disposable)

		// Upload progress is a fraction scaled to percent and truncated: 0.425 becomes 42.
		val disposable2 = irisVideo.videoUploadObservable.subscribe { uploadPar ->
			progressBar.progress = (uploadPar.progress * 100).toInt()
		}

		disposables.add(disposable2)
    }

    /**
     * Stops both streams of the current video for good, since the composite cannot be reused after
     * this.
     */
    fun dispose() {
        disposables.dispose()
    }

	private fun updateStatus(irisVideo: IrisVideo) {
		val status = irisVideo.uploadStatus
		when (status) {
			// Progress comes from the video's stored upload fraction, e.g. 0.5 gives 50.
			UploadStatus.inProgress -> {
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_inprogress, null)
				progressBar.progress = (irisVideo.videoProgress.uploadProgress * 100).toInt()
				progressBar.isIndeterminate = false
				textView.text = resources.getString(R.string.upload_view_title)
				textView.setTextColor(context.resources.getColor(R.color.text_color_secondary))
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_upload_white_36))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
			}
			// Adding audio tracks uses the encrypting bar and lock icon and leaves the progress
			// value unchanged.
			UploadStatus.addingAudioTracks -> {
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_encrypting, null)
				progressBar.isIndeterminate = false
				textView.text = resources.getString(R.string.upload_status_adding_audio)
				textView.setTextColor(context.resources.getColor(R.color.text_color_secondary))
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_lock_black_36))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
			}
			// While authenticating the bar is indeterminate, so no progress value is shown.
			UploadStatus.authenticating -> {
				textView.setTextColor(context.resources.getColor(R.color.text_color_regular))
				progressBar.progressDrawable =
					resources.getDrawable(R.drawable.progressbar_horizontal_states_inprogress, null)
				progressBar.isIndeterminate = true
				textView.text = resources.getString(R.string.upload_view_status_authenticating)
				textView.setTextColor(context.resources.getColor(R.color.text_color_regular))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_queue_black_36))
			}
			UploadStatus.encrypting -> {
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_encrypting, null)
				progressBar.isIndeterminate = false
				textView.text = resources.getString(R.string.upload_status_encrypting)
				textView.setTextColor(context.resources.getColor(R.color.text_color_secondary))
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_lock_black_36))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
			}
			// A completed upload always shows a full bar, whatever the last progress event was.
			UploadStatus.completed -> {
				textView.setTextColor(context.resources.getColor(R.color.text_color_regular))
				progressBar.progress = 100
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_completed, null)
				progressBar.isIndeterminate = false
				textView.text = resources.getString(R.string.upload_view_status_completed)
				textView.setTextColor(context.resources.getColor(R.color.text_color_regular))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_done_black_36))
			}
			UploadStatus.error -> {
				// An error shows a full bar in the error style, so the whole bar is coloured.
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_error, null)
				progressBar.progress = 100
				progressBar.isIndeterminate = false
				if (smallVersion) {
					textView.text = resources.getString(R.string.upload_view_status_error)
				} else {
					// The generic error string is used when the video has no error or the error
					// has no localized message.
					val errorMessage = irisVideo.error?.localizedMessage ?: resources.getString(R.string.upload_view_status_error)
					textView.text = errorMessage
				}
				textView.setTextColor(context.resources.getColor(R.color.text_color_regular))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_regular), PorterDuff.Mode.SRC_IN)
				iconView.setImageDrawable(
					resources.getDrawable(
						R.drawable.outline_error_outline_black_36,
						null
					)
				)
			}
			else -> {
				// Any other status is shown as queued, with an empty bar.
				progressBar.isIndeterminate = false
				progressBar.progress = 0
				progressBar.progressDrawable = resources.getDrawable(R.drawable.progressbar_horizontal_states_queued, null)
				textView.text = resources.getString(R.string.upload_view_status_queued)
				textView.setTextColor(context.resources.getColor(R.color.text_color_secondary))
				iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_color_secondary), PorterDuff.Mode.SRC_IN)
				iconView.setImageDrawable(resources.getDrawable(R.drawable.outline_cloud_queue_black_36))
			}
		}
	}

	/**
	 * Encryption progress is put on the bar as given, without the times 100 scaling that upload
	 * fractions get.
	 */
	override fun onEncryptionProgressChanged(progress: Int) {
		this.progressBar.progress = progress
	}
}
