// Stand-in for Loggliest (com.inrista.loggliest), the client of the Loggly log service, which no
// registry serves: a plain stand-in that writes the entries to the device log (android.util.Log)
// under the configured tag; forceUpload has nothing to send.
package com.inrista.loggliest

import android.content.Context
import android.util.Log

object Loggly {
    private var tag = "Loggly"

    class Builder internal constructor(private val context: Context, private val token: String) {
        private var tag: String? = null

        fun tag(tag: String) = apply { this.tag = tag }

        fun init() {
            tag?.let { Loggly.tag = it }
        }
    }

    @JvmStatic
    fun with(context: Context, token: String) = Builder(context, token)

    @JvmStatic
    fun i(key: String, message: String) {
        Log.i(tag, "$key: $message")
    }

    @JvmStatic
    fun e(key: String, message: String) {
        Log.e(tag, "$key: $message")
    }

    @JvmStatic
    fun forceUpload() {
    }
}
