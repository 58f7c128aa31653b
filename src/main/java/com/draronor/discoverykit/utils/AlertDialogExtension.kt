/*
 * Gives an AlertDialog a semitransparent background taken from the app's color resources.
 */
package com.draronor.discoverykit.utils

import android.graphics.drawable.ColorDrawable

import androidx.appcompat.app.AlertDialog

import com.draronor.discoverykit.R

 fun AlertDialog.applyRecordingDialog() {
    // If the dialog has no window yet, the safe call below skips this.
    val transperentBackgroundDrawable: ColorDrawable =
        ColorDrawable(context.resources.getColor(R.color.background_dialog_semitransparent))

    // Apply the background to the dialog
    window?.setBackgroundDrawable(transperentBackgroundDrawable)

}
