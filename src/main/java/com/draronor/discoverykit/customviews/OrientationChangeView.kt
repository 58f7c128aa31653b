/*
 * A LinearLayout that inflates the orientation layout into itself and exposes its text view. The
 * non-null assertion throws during construction if that id is missing.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draronor.discoverykit.R

class OrientationChangeView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    val txtOrientation: TextView = View.inflate(
            context,
            R.layout.view_orientation,
            this
    ).findViewById(R.id.orientation_view_text)!!

}
