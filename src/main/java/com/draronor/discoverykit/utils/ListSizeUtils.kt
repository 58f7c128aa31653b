/*
 * Picks the widest size not over the given width, or else the last entry in the original list
 * order.
 */
package com.draronor.discoverykit.utils

import android.util.Size

fun List<Size>.closestBy(width: Int): Size? {
    return this
        .sortedBy { it.width }
        .reversed()
        .firstOrNull { it.width <= width }
        ?: this.lastOrNull()
}
