/*
 * A RecyclerView adapter that shows a list of SystemCheck items in one of two row layouts:
 * AmazonUploadSystemCheck items get a row with a progress bar, and every other check gets a plain
 * title-and-icon row. getItemViewType picks the type from the item's class, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder casts the holder and item back to that pair.
 * Binding stores the holder in item.view, so the check can later call checkOk, checkError,
 * checkUnknown or onProgress through SystemCheckViewInterface and update its row in place. Both
 * holders share the adapter's passedCallback, but only the plain holder invokes it.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckViewInterface

/**
 * passedCallback is handed unchanged to every holder this adapter creates.
 */
class SystemCheckRecyclerAdapter(private val dataset: List<SystemCheck>, val passedCallback: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    companion object {
        const val SYSTEM_CHECK_HEALTHY_ITEM = 0
        const val SYSTEM_CHECK_AWS_ITEM = 1
    }

    /**
     * Any view type other than the AWS one gets the plain layout; attachToRoot defaults to false
     * because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SYSTEM_CHECK_AWS_ITEM) ViewHolderAWS(parent.inflate(
            parent,
            R.layout.system_check_aws_item
        ), passedCallback)
        else ViewHolder(parent.inflate(parent, R.layout.system_check_item), passedCallback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType returns the AWS type only when the item at this
        // position is an AmazonUploadSystemCheck.
        if (holder.itemViewType == SYSTEM_CHECK_AWS_ITEM) (holder as ViewHolderAWS).bind(dataset[position] as AmazonUploadSystemCheck)
        else (holder as ViewHolder).bind(dataset[position])
    }

    override fun getItemCount() = dataset.size

    /**
     * Example: a list of [plain check, AmazonUploadSystemCheck] yields view types 0 then 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataset[position]) {
            is AmazonUploadSystemCheck -> SYSTEM_CHECK_AWS_ITEM
            else -> SYSTEM_CHECK_HEALTHY_ITEM
        }
    }

    class ViewHolder(val view: View, val passedCallback: () -> Unit) :
        RecyclerView.ViewHolder(view), SystemCheckViewInterface {
        /**
         * The !! makes construction throw if the inflated layout lacks this id.
         */
        private val txtTitle: TextView = view.findViewById(R.id.system_check_item_title)!!
        private val imgView: ImageView = view.findViewById(R.id.system_check_item_img)!!
        fun bind(item: SystemCheck) {
            txtTitle.text = item.title
            // Registering this holder lets the check push later status changes straight into the
            // row.
            item.view = this
            // For any other status the icon keeps whatever it last showed.
            when (item.checkStatus) {
                SystemCheckStatus.Ok -> {
                    checkOk()
                }
                SystemCheckStatus.Error -> {
                    checkError()
                }
                else -> {}
            }
        }

        override fun checkError() {
            imgView.setImageResource(R.drawable.outline_error_outline_black_36)
            imgView.setColorFilter(
                ContextCompat.getColor(view.context, R.color.irisRed),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        /**
         * The callback runs on every bind of an Ok item and on every later Ok report, so it can
         * fire several times for one check.
         */
        override fun checkOk() {
            passedCallback()
            imgView.setImageResource(R.drawable.outline_check_circle_black_36)
            imgView.setColorFilter(
                ContextCompat.getColor(view.context, R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        override fun checkUnknown() {
            imgView.setImageDrawable(null)
        }

        override fun onProgress(percentage: Int) {
            TODO("Not implemented because we dont have any progress")
        }
    }

    /**
     * Unlike ViewHolder, this holder also drives a progress bar, and its checkOk does not invoke
     * passedCallback.
     */
    class ViewHolderAWS(val view: View, val passedCallback: () -> Unit) :
        RecyclerView.ViewHolder(view), SystemCheckViewInterface {
        private val txtTitle: TextView = view.findViewById(R.id.system_check_item_title)!!
        private val imgView: ImageView = view.findViewById(R.id.system_check_item_img)!!
        private val progressBar: HorizontalProgressView =
            view.findViewById(R.id.system_check_item_progressbar)!!


        fun bind(item: AmazonUploadSystemCheck) {
            txtTitle.text = item.title
            item.view = this
            when (item.checkStatus) {
                SystemCheckStatus.Ok -> {
                    checkOk()
                }
                SystemCheckStatus.Error -> {
                    checkError()
                }
                else -> {}
            }
            // Set after the status so each bind restores the item's stored percentage, whatever
            // the status.
            progressBar.progress = item.percentageProgress
        }

        override fun checkError() {
            imgView.setImageResource(R.drawable.outline_error_outline_black_36)
            imgView.setColorFilter(
                ContextCompat.getColor(view.context, R.color.irisRed),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        override fun checkOk() {
            imgView.setImageResource(R.drawable.outline_check_circle_black_36)
            imgView.setColorFilter(
                ContextCompat.getColor(view.context, R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
        }

        /**
         * Clears the icon and resets the bar, e.g. a bar at 70 drops back to 0.
         */
        override fun checkUnknown() {
            imgView.setImageDrawable(null)
            progressBar.progress = 0
        }

        /**
         * The value goes to the bar as is, with no clamping here.
         */
        override fun onProgress(percentage: Int) {
            progressBar.progress = percentage
        }
    }
}
