/*
 * Caches a row's label TextView; construction throws if the row is null or has no such view.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.view.View
import android.widget.TextView
import com.draronor.discoverykit.R

internal class ListRowHolder(row: View?) {
    val label: TextView

    init {
        label = row?.findViewById<TextView>(R.id.list_region_settings_item_text)!!
    }
}
