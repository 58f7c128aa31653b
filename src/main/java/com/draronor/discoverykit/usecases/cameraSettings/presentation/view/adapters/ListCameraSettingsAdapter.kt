/*
 * Binds a list of Action items to rows of a list widget. A row layout is inflated only when no
 * recycled view is passed in, and its label and icon views are cached in a ListRowHolder kept in
 * the view's tag. Each row shows the action's title and icon, and the icon is tinted with the
 * normal list-item text colour only when the action's applyTint is set.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action

class ListCameraSettingsAdapter(val context: Context, val actions: List<Action>) : BaseAdapter() {
    private val mInflator: LayoutInflater
    override fun getCount(): Int {
        return actions.size
    }

    override fun getItem(position: Int): Action {
        return actions[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so an item's id changes if the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ListRowHolder
        if (convertView == null) { // inflate the layout
            view = mInflator.inflate(R.layout.settings_camera_list_item, parent, false)
            holder = ListRowHolder(view)
            view.tag = holder
        } else {
            view = convertView
            // A recycled view must carry the holder set at inflation, or this cast throws.
            holder = view.tag as ListRowHolder
        }
        val action = actions[position]
        holder.label.setText(actions[position].title) // set item name into label
        holder.icon.setImageDrawable(action.icon)
        if (action.applyTint) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.textcolor_list_item_normal), PorterDuff.Mode.SRC_IN)
        } else {
            // Clearing is needed because a recycled row may still carry the tint from the action
            // it showed before.
            holder.icon.clearColorFilter()
        }
        return view
    }

    init {
        mInflator = LayoutInflater.from(context)
    }
}
