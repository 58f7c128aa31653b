package com.draronor.discoverykit.managers.ble

import android.util.Size

data class Resolution(val width: Int, val height: Int) {
    /**
     * Returns the size whose width is closest to this width, or null if the list is empty.
     */
    fun nearestSize(sizes: List<Size>): Size? =
        sizes.mapIndexed { i, size -> i to kotlin.math.abs(size.width - this.width) }
            .minByOrNull { (_, diff) -> diff }
            ?.let { (index, _) -> sizes.getOrNull(index) }
}
