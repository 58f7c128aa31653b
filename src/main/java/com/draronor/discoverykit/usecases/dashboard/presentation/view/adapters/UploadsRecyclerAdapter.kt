/*
 * Binds a list of IrisVideo uploads to RecyclerView rows, each showing a title, the uploader's
 * name, an avatar, a progress bar and a status line whose text and colors follow the video's
 * upload status. onBindViewHolder hands the video to the holder, whose setter wires the progress
 * bar, click handling and progress listener, then draws the row. Attach and detach events start
 * and stop an Rx subscription to the video's status stream, which redraws the row on the main
 * thread at each emission. Avatars load through AvatarsManager, and each redraw replaces that
 * request. deleteItem removes rows from the shared dataset and keeps the removed video.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.CircleImageView
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadProgressListener
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate
import com.draronor.discoverykit.utils.AvatarsManager
import com.draronor.discoverykit.utils.IrisLocalError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.runOnUiThread

class UploadsRecyclerAdapter (var dataset: ArrayList<IrisVideo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Receives the clicked view, the holder's adapter position at click time and the video stored
     * at that position.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, video: IrisVideo)
    }

    /**
     * When null, row clicks reach no one.
     */
    var mItemClickListener: OnItemClickListener? = null
    private val avatarsManager: AvatarsManager = AvatarsManager()
    /**
     * Set by deleteItem to the video it just removed, and overwritten by each later removal.
     */
    private var mRecentlyDeletedItem: IrisVideo? = null

    /**
     * The default arguments look up each child view once, at construction; the !! makes a layout
     * lacking one of these ids fail when the holder is created rather than on first bind.
     */
    inner class ViewHolder(val view: View,
                           val txtTitle: TextView = view.findViewById(R.id.upload_item_title)!!,
                           val txtUsername: TextView = view.findViewById(R.id.upload_item_username)!!,
                           val txtStatus: TextView = view.findViewById(R.id.upload_item_status)!!,
                           val imageView: CircleImageView = view.findViewById(R.id.upload_item_avatar)!!,
                           val progressBar: HorizontalProgressView = view.findViewById(R.id.upload_item_progressbar)!!,
                           val arrowImage: ImageView = view.findViewById(R.id.horizontal_progress_arrow)!!
    ): RecyclerView.ViewHolder(view), UploadProgressListener, UploadStatusListener, View.OnClickListener {

        /**
         * Loaded once per holder, and shown both while an avatar loads and when loading it fails.
         */
        @SuppressLint("ResourceType")
        val placeholder: Drawable? = view.context.getDrawable(R.drawable.portrait_placeholder)
        /**
         * Each disposable is disposed before it is replaced, so a reused row keeps at most one
         * status subscription and one avatar request.
         */
        private var statusDisposable: Disposable? = null
        private var avatarDisposable: Disposable? = null

        /**
         * Does nothing while no video is set. The local copy fixes which video the lambda redraws,
         * even if the property is reassigned later.
         */
        fun subscribe() {
            statusDisposable?.dispose()
            val vide = video
            if (vide != null) {
                statusDisposable = vide.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    refreshStatus(vide)
                }
            }
        }

        /**
         * adapterPosition is NO_POSITION while the row is being removed or the adapter's data is
         * changing before the next layout; such clicks are dropped.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            mItemClickListener?.onItemClick(v!!, position, dataset[position])
        }

        init {
            progressBar.smallVersion = true
        }

        fun unsubscribe() {
            statusDisposable?.dispose()
        }

        /**
         * Only a non-null value rewires the progress bar, click listener and progress listener and
         * redraws the row; assigning null just clears the field.
         */
        var video: IrisVideo? = null
            set(value) {
                field = value
                if (value != null) {

                    progressBar.irisVideo = value
                    view.setOnClickListener(this)
                    // The video holds a single listener, so the holder bound to it most recently
                    // is the one that receives progress callbacks.
                    value.uploadProgressListener = this
                    refreshStatus(value)
                }
            }

        /**
         * Rebuilds every part of the row from the video. Called when a video is bound, on each
         * status emission and from the listener callbacks.
         */
        internal fun refreshStatus(video: IrisVideo) {
            // A missing reflection and a null or empty title both fall back to
            // dashboard_item_no_title.
            val title: String? = if (video.reflection?.tittle.isNullOrEmpty()) {
                view.resources.getString(R.string.dashboard_item_no_title)
            } else {
                video.reflection?.tittle
            }

            txtTitle.text = title
            txtUsername.text = "${video.reflection?.user?.firstName} ${video.reflection?.user?.lastName}"

            // The placeholder goes up first, and the previous request is disposed, so a reused row
            // neither shows nor later receives the avatar of the video it held before.
            imageView.setImageDrawable(placeholder)
            avatarDisposable?.dispose()
            video.reflection?.user?.let {
                avatarDisposable = avatarsManager.imageFromUser(it, view.context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { bitmap ->
                            // When avatar download is completed, display the avatar.
                            imageView.setImageBitmap(bitmap)
                        },
                        {
                            // If not possible to get the avatar, show the placeholder.
                            imageView.setImageDrawable(placeholder)
                        }
                    )
            }

            // This writes an error onto the video itself, not just the row. Its message is shown
            // only when the status is error. Written once: each write emits the status again, which
            // redraws the row.
            if (video.reflection?.user == null && !video.isUploaded() && video.error !is IrisLocalError.NoUserSetReflection) {
                video.error = IrisLocalError.NoUserSetReflection(view.context.getString(R.string.iris_local_error_no_user))
            }


            val isUploaded = video.isUploaded()
            val uploadStatus = video.uploadStatus
            // Title and username turn colorPrimary while authenticating, encrypting or in
            // progress, text_color_secondary once completed and irisRed on error. The else branch
            // leaves them as they are, so a row drawn in red keeps red text if its status then
            // moves to a value not listed here.
            when (uploadStatus) {
                UploadStatus.authenticating -> {

                    txtStatus.text = view.context.resources.getText(R.string.upload_view_status_authenticating)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), android.graphics.PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.encrypting -> {
                    txtStatus.text = view.context.getString(R.string.upload_status_encrypting)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), android.graphics.PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.inProgress -> {
                    txtStatus.text = view.context.resources.getText(R.string.upload_view_title)
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.colorPrimary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), android.graphics.PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.completed -> {
                    txtStatus.text = "Uploaded"
                    //ToDo  :uploaded view string localize
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.text_color_secondary))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.text_color_secondary))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), android.graphics.PorterDuff.Mode.SRC_IN)
                }
                UploadStatus.error -> {
                    // Shows the message of the error stored on the video, including the one
                    // written above when no user is set. A null error or message leaves the status
                    // line empty.
                    txtStatus.text = video.error?.localizedMessage
                    txtTitle.setTextColor(view.context.resources.getColor(R.color.irisRed))
                    txtUsername.setTextColor(view.context.resources.getColor(R.color.irisRed))
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_regular), android.graphics.PorterDuff.Mode.SRC_IN)


                }
                else -> {
                    txtStatus.text ="" //ToDo status string localize
                    arrowImage.setColorFilter(ContextCompat.getColor(view.context, R.color.text_color_secondary), android.graphics.PorterDuff.Mode.SRC_IN)
                }
            }
        }


        // UploadProgressListener ============================================
        override fun onUploadProgressChanged(progress: Float, bytesSent: Long, bytesTotal: Long) {
            view.context.runOnUiThread {
            }
        }


        // UploadStatusListener ==============================================

        override fun onUploadStatusChanged(video: IrisVideo) {
            // Wrapped so the redraw runs on the main thread, whichever thread the callback arrives
            // on.
            view.context.runOnUiThread {
                refreshStatus(video)
            }
        }


        override fun onStatusChanged(video: IrisVideo) {
            view.context.runOnUiThread {
                refreshStatus(video)
            }
        }
    }

    /**
     * The cast holds because onCreateViewHolder creates only this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).video = dataset[position]
    }

    /**
     * Attaching starts status updates and detaching stops them, so status emissions redraw only
     * the rows that are on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as ViewHolder).subscribe()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as ViewHolder).unsubscribe()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        val uploadHolder = holder as ViewHolder
        uploadHolder.unsubscribe()
        uploadHolder.subscribe()
    }

    override fun getItemCount() = dataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the inflate extension with the upload_item layout, which must contain every id the
        // ViewHolder looks up.
        return ViewHolder(parent.inflate(parent, R.layout.upload_item))
    }

    /**
     * A position outside the list is ignored through getOrNull. For example, deleting position 2
     * of 5 leaves 4 items, moves the later ones down by one, and notifyItemRemoved animates just
     * that row.
     */
    fun deleteItem(position: Int) {
        dataset.getOrNull(position)?.also { item ->
            mRecentlyDeletedItem = item
            dataset.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * No bounds check: a position outside the dataset throws IndexOutOfBoundsException.
     */
    fun itemByPosition(position: Int): IrisVideo {
        return dataset[position]
    }
}

/**
 * Returns param when the receiver is true and null otherwise; for example (count >
 * 0).then("items") gives null when count is 0.
 */
fun <T> Boolean.then(param: T): T? = if (!this) null else param
