package com.draronor.discoverykit.managers.ble

import no.nordicsemi.android.ble.data.DataStream

/**
 * JsonMerge implements this by keeping a buffer between calls and returning true once that buffer
 * parses as JSON.
 */
interface DataMerge {

    /**
     * Merges the next packet with the previous packets and writes the result to the output.
     *
     * In some cases the data may be received in multiple packets. These, prior to being emitted,
     * needs to be merged into a single data set.
     *
     *
     * @param output the output to write the merged data to
     * @param lastPacket the last packet received
     * @param index the index of the packet
     *
     * @return `true` if the data is complete, `false` otherwise
     */
    fun merge(output: DataStream, lastPacket: ByteArray?, index: Int): Boolean
}
