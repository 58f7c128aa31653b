package com.draronor.discoverykit.compose

import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * The colour that the current theme gives the attribute attr, such as
 * android.R.attr.textColorPrimary. A colour state list gives its default colour; an unset
 * attribute gives transparent.
 */
@Composable
fun getColor(@AttrRes attr: Int): Color {
    val attributes = LocalContext.current.obtainStyledAttributes(intArrayOf(attr))
    val color = attributes.getColor(0, 0)
    attributes.recycle()
    return Color(color)
}
