/*
 * Uses the wrapped comparator and breaks only its ties by recordStartTime, newest first.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

class RecordStartTimeComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val c = comparator.compare(o1, o2)
        return if (c == 0) {
            // The arguments are swapped for descending order, so 200 sorts before 100.
            compareValues((o2 as IrisVideo).recordStartTime, (o1 as IrisVideo).recordStartTime)
        } else c
    }
}
