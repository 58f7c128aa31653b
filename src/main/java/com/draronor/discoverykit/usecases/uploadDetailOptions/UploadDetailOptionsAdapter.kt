/*
 * Shows a list of UploadOptionsAction entries in a RecyclerView, with one inflated row per entry
 * showing its title and icon. The adapter reads from the dataset list it is given, so callers may
 * change that list in place and must then notify the adapter. Row taps go from each ViewHolder to
 * mItemClickListener, along with the tapped entry, when a listener is set.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class UploadDetailOptionsAdapter(var dataset: ArrayList<UploadOptionsAction>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, option: UploadOptionsAction)
    }

    /**
     * Set by the host; while it is null, taps are ignored.
     */
    var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(parent, R.layout.upload_detail_options_item)
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).option = dataset[position]
    }

    override fun getItemCount() = dataset.size

    inner class ViewHolder(val view: View,
                           val txtTitle: TextView = view.findViewById(R.id.upload_detail_option_item_text)!!,
                           val imgIcon: AppCompatImageView = view.findViewById(R.id.upload_detail_option_item_icon)!!
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {
        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // A row being removed or not yet laid out reports NO_POSITION, so the tap is dropped
            // instead of indexing the dataset.
            if (position == RecyclerView.NO_POSITION) return
            mItemClickListener?.onItemClick(v!!, position, dataset[position])
        }

        var option: UploadOptionsAction? = null
            set(value) {
                field = value
                txtTitle.text = value?.tittle
                // Reads the just-stored field, so a null option clears the icon.
                imgIcon.setImageDrawable(this.option?.icon)
            }
    }

}
