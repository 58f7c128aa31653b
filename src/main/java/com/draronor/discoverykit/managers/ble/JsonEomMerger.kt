/*
 * Strips a leading EOM marker from each packet, then lets JsonMerger buffer it and report whether
 * the JSON is complete.
 */
package com.draronor.discoverykit.managers.ble

import no.nordicsemi.android.ble.data.DataStream
import no.nordicsemi.android.ble.data.JsonMerger

open class JsonEomMerger : JsonMerger() {

    override fun merge(output: DataStream, lastPacket: ByteArray?, index: Int): Boolean {
        val raw = lastPacket?.toString(Charsets.UTF_8)
        // Only an EOM at the very start is removed, and a null packet passes through as null.
        val trimmed = raw?.removePrefix("EOM")
        val removedEomArray = trimmed?.toByteArray(Charsets.UTF_8)
        val result = super.merge(output, removedEomArray, index)
        return result
    }
}
