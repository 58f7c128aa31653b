@file:JvmName("ButtonDrawableKt")

package com.draronor.discoverykit.compose

import android.widget.Button
import androidx.core.content.ContextCompat

/**
 * Sets the left drawable of a button from a drawable resource id, or clears it when the id is 0.
 */
public fun Button.setDrawable(id: Int = 0) {
    // let returns Unit here, so the elvis branch runs only when id is 0.
    id.takeIf { it != 0 }?.let {
        val drawable = ContextCompat.getDrawable(context, id)
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    } ?: setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
}
