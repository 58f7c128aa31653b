/*
 * An Error whose message is a localized string, looked up from its type through the given context
 * when it is constructed.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import com.draronor.discoverykit.R

data class ErrorQueue(
        val context: Context,
        val type: ErrorQueueType
) : Error(
        when (type) {
            ErrorQueueType.NO_FILE -> context.getString(R.string.error_no_file)
        }
) {
    enum class ErrorQueueType {
        NO_FILE
    }
}
