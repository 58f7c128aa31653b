/*
 * Hides the soft keyboard for an activity.
 */
package com.draronor.discoverykit.utils

import android.app.Activity
import android.content.Context
import android.os.IBinder
import android.view.inputmethod.InputMethodManager

 fun Activity.closeKeyboard() {
    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Falls back to the root view's window token when nothing has focus, because currentFocus is
    // then null.
    val windowToken: IBinder = currentFocus?.windowToken ?: window.decorView.rootView.windowToken
    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}
