package com.draronor.discoverykit.managers.ble

import no.nordicsemi.android.ble.data.DataStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles JSON responses, that may be split into multiple packets.
 *
 *
 * If the data is split into multiple packets, the only way to know if more data is to be sent,
 * is to try parsing the buffered data as a JSON object or array.
 *
 */
open class JsonMerge : DataMerge {
    private var buffer: String? = ""

    /**
     * Every packet is written to output, complete or not, so output holds the whole message once
     * true is returned.
     */
    override fun merge(output: DataStream, lastPacket: ByteArray?, index: Int): Boolean {
        // The Json data type may contain multiple packets.
        // The only way to find the end of the data is to re-build the Json object and try to parse it.
        output.write(lastPacket)
        buffer += String(lastPacket!!)
        try {
            // Parsing as an object is tried first, then as an array; only when both fail is more
            // data awaited.
            JSONObject(buffer)
        } catch (e: JSONException) {
            try {
                JSONArray(buffer)
            } catch (e: JSONException) {
                // This is not the end of message
                return false
            }
        }

// The message is complete.
        reset()
        return true
    }

    /**
     * Clears the buffer.
     */
    fun reset() {
        buffer = ""
    }
}
