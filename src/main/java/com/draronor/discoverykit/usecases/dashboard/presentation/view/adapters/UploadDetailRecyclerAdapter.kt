/*
 * Binds a list of ReflectionDetailItem to rows inflated from upload_detail_item. Binding only
 * assigns the item to the holder, and the item's setter writes the localized title and the value
 * into the two text views. The adapter holds the list reference it is given, so later changes to
 * that list show after a notify.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailItem
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

/**
 * Rows of the upload detail screen: each detail's localized title beside its value.
 */
class UploadDetailRecyclerAdapter(private var dataset: ArrayList<ReflectionDetailItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaces the rows; notifyDataSetChanged must follow.
     */
    fun setDataset(dataset: ArrayList<ReflectionDetailItem>) {
        this.dataset = dataset
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).item = dataset[position]
    }

    override fun getItemCount(): Int = dataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(parent, R.layout.upload_detail_item))
    }

    /**
     * The two text views are looked up once per holder through default arguments; the !! makes a
     * layout without those ids fail when the holder is created.
     */
    inner class ViewHolder(val view: View,
                           val txtTitle: TextView = view.findViewById(R.id.upload_detail_item_title)!!,
                           val txtValue: TextView = view.findViewById(R.id.upload_detail_item_value)!!) : RecyclerView.ViewHolder(view) {

        var item: ReflectionDetailItem? = null
            set(value) {
                field = value
                // A null item clears both texts; the title needs the view's context to resolve its
                // localized string.
                txtTitle.text = value?.title?.titleWithContext(view.context)
                txtValue.text = value?.value
            }
    }
}
