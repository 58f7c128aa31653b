/*
 * Binds a list of AboutItem rows to a RecyclerView, inflating one about_item layout per holder and
 * showing each item's title and detail; callers replace dataset and must notify the adapter
 * themselves.
 */
package com.draronor.discoverykit.usecases.about

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class AboutRecyclerAdapter(var dataset: List<AboutItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).item = dataset[position]

    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(parent, R.layout.about_item))
    }



    inner class ViewHolder(val view: View,
                           val txtTitle: TextView = view.findViewById(R.id.about_item_text)!!,
                           val txtDetail: TextView = view.findViewById(R.id.about_item_detail)!!) : RecyclerView.ViewHolder(view) {

        /**
         * Setting item updates both text views at once; a null item clears them.
         */
        var item: AboutItem? = null
            set(value) {
                field = value
                txtTitle.text = value?.text
                txtDetail.text = value?.detail
            }
    }
}
