/*
 * Orders IrisVideo items ascending by uploaded, using compareValues, which puts any null first.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

class UploadedComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as IrisVideo).uploaded, (o2 as IrisVideo).uploaded)
    }
}
