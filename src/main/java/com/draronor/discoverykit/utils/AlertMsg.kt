/*
 * Alert messages to show: a confirmation with an optional callback, or a password prompt whose
 * callback takes a String.
 */
package com.draronor.discoverykit.utils

sealed class AlertMsg(val msg: String) {
    class ConfirmationAlertMsg(msg: String, val confirmationAction: (() -> Unit)? = null) :
        AlertMsg(msg)

    class InputPasswordAlertMsg(
        msg: String,
        val username: String?,
        val confirmationAction: ((String) -> Unit)? = null
    ) : AlertMsg(msg)
}
