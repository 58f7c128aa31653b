/*
 * Maps a fixed list of IrisRegion values to ListView rows, one row per entry, and labels each row
 * with the region's getName result. getView reuses recycled rows. It keeps a ListRowHolder in each
 * row's tag, so the label is looked up only when a row is first inflated.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioGroup
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName

class ListRegionSettingsAdapter(context: Context, val actions  : List<IrisRegion>) : BaseAdapter() {

    private val mInflator: LayoutInflater = LayoutInflater.from(context)
    private val radioGroup : RadioGroup

    init {
        radioGroup = RadioGroup(context)

    }

    override fun getCount(): Int {
        return actions.size
    }

    override fun getItem(position: Int): IrisRegion {
        return actions[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so row 3 has id 3L.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ListRowHolder
        if (convertView == null) {
            view = mInflator.inflate(R.layout.settings_region_list_item, parent, false)
            holder = ListRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A recycled row was inflated by this adapter, so its tag always holds the
            // ListRowHolder stored when it was created.
            holder = convertView.tag as ListRowHolder

        }
        val setting = actions[position]
        holder.label.text = setting.getName()

        return view
    }


}
