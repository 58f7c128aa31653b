/*
 * Caches a row's label and icon views so each inflated row looks them up only once; a null row or
 * a missing id throws NullPointerException.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.draronor.discoverykit.R

internal class ListRowHolder(row: View?) {
    val label: TextView = row?.findViewById<TextView>(R.id.list_camera_settings_item_text)!!
    val icon: ImageView = row?.findViewById<ImageView>(R.id.list_camera_settings_item_icon)!!
}
