/*
 * Backs a list widget of video qualities and disables each row whose quality ranks above
 * limitQuality. getView reuses recycled rows through a ViewHolder kept in the view's tag. Setting
 * the holder's quality sets the row label from that quality's string resource, and adds a default
 * suffix when it equals VideoQuality.default.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class ResolutionsAdapter(
    var dataset: List<VideoQuality>,
    val limitQuality: VideoQuality
) : BaseAdapter() {

    private val defaultSize = VideoQuality.default

    override fun getCount(): Int = dataset.size

    override fun getItem(position: Int): VideoQuality = dataset[position]

    /**
     * Ids come from the item's hashCode, so equal qualities in the dataset share one id.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    /**
     * Qualities above the user's limit cannot be picked.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItem(position) <= limitQuality
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val v: View
        val holder: ViewHolder
        if (view == null) {
            v = parent.inflate(parent, R.layout.resolution_item, false)
            holder = ViewHolder(v).also { v.tag = it }
        } else {
            v = view
            // A recycled view is assumed to have been built by this adapter, so its tag holds a
            // ViewHolder.
            holder = view.tag as ViewHolder
        }
        holder.quality = getItem(position)
        // A recycled row keeps its old enabled state, so the state is set again on every bind.
        v.isEnabled = isEnabled(position)

        return v
    }

    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.resolution_item_text)!!
    ) {
        // The default quality is labelled with an extra suffix
        var quality: VideoQuality? = null
            set(value) {
                field = value
                value?.let {
                    txtTitle.text = view.context.getString(it.nameTextId).let {
                        // quality here reads the field assigned above, so the comparison sees the
                        // new value.
                        if (quality == defaultSize) "$it (${view.context.getString(R.string.recording_settings_quality_default)})" else it
                    }
                }
            }
    }
}
