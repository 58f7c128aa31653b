/*
 * Groups an alert dialog with the progress bar and the text label it shows.
 */
package com.draronor.discoverykit.utils

import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

data class ProgressDialog (
    val dialog :AlertDialog,
    val progressBar : ProgressBar,
    val textView : TextView
)
