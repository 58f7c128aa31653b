/*
 * Reassembles BLE byte chunks into JSON, decodes each complete message as a BleMessage for the
 * listener, and encodes outgoing messages as UTF-8 JSON. Partial data lives in dataOutput between
 * handle calls.
 */
package com.draronor.discoverykit.managers.ble

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapterFactory
import com.draronor.discoverykit.utils.GsonAdapters
import no.nordicsemi.android.ble.data.DataStream
import kotlin.text.Charsets

class BleMessagesHandler(val listener: BleMessagesHandlerListener) {
    companion object {
        private const val TAG = "BleMessagesHandler"
    }

    private var offset = 0
    private val jsonMerger = JsonMerge()

    private var dataOutput = DataStream()

    private val gson = Gson()

    fun handle(value: ByteArray) {
        if (jsonMerger.merge(dataOutput, value, offset)) {
            val outputString = dataOutput.toByteArray().toString(Charsets.UTF_8)
            // A fresh stream keeps the next message's chunks from appending to the one just
            // decoded.
            dataOutput = DataStream()

            // Decoding registers bleMessagesGsonAdapter, while encoding uses the plain gson field.
            val gson = GsonBuilder()
                .registerTypeAdapterFactory(GsonAdapters.bleMessagesGsonAdapter() as TypeAdapterFactory).create()
            try {
                val message = gson.fromJson(outputString, BleMessage::class.java)
                listener.onMessage(message!!)
            } catch (e: Exception) {
                // A parse error, or a null result that makes !! throw, is only logged and the
                // message is dropped.
                Log.e(TAG, "Could not parse BleMessage: $e")
            }
        }
    }

    fun dataFromBleMessage(message: BleMessage): ByteArray {
        val outputString = gson.toJson(message).toByteArray(Charsets.UTF_8)
        return outputString
    }
}
