/*
 * An alert dialog that shows a title and builds one button per label, reporting the clicked index
 * to the listener and then closing. When mTimeout is nonzero, a background thread sleeps that many
 * seconds and dismisses the dialog if it is still showing. A button click interrupts that thread
 * so only the click path closes the dialog. Everything is built in onCreate, so the buttons exist
 * only once the dialog is shown.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draronor.discoverykit.R

open class GenericPromptDialog(
    private val mTitle: String?,
    private val mButtons: List<String>,
    private val mClickListener: DialogInterface.OnClickListener,
    private val mContext: Activity,
    private val mTimeout: Int
) : AlertDialog(mContext) {

    /**
     * Stays null when mTimeout is zero.
     */
    private var mTimeoutThread: Thread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_generic_prompt)
        val messageView = findViewById<View>(R.id.prompt_message) as? TextView
        messageView?.text = mTitle
        val buttonContainer = findViewById<View>(R.id.prompt_button_list) as? LinearLayout
        // Dynamically create a button for each option specified.
        for (i in mButtons.indices) {
            val button = Button(mContext)
            button.background = mContext.getDrawable(android.R.color.transparent)
            button.setTextColor(mContext.resources.getColor(android.R.color.holo_blue_dark))
            val llParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // LayoutParams margins are in pixels, not density-independent units.
            llParams.setMargins(10, 10, 10, 0)
            button.layoutParams = llParams
            button.text = mButtons[i]
            button.setOnClickListener {
                if (mTimeoutThread != null) {
                    mTimeoutThread?.interrupt()
                }
                // The index is the label's position in mButtons, so the second label reports 1.
                mClickListener.onClick(this@GenericPromptDialog, i)
                dismiss()
            }
            buttonContainer?.addView(button)
        }
        // If there was a timeout specified for this prompt, then launch a new
        // thread which closes the dialog after it has expired.
        if (mTimeout != 0) {
            mTimeoutThread = Thread({
                try {
                    // Converts seconds to milliseconds, so a timeout of 5 sleeps 5000 ms.
                    Thread.sleep(mTimeout * 1000L)
                    // Skips the dismiss if the dialog was already closed some other way.
                    if (isShowing) {
                        dismiss()
                    }
                } catch (ex: InterruptedException) {
                    // Do nothing.
                }
            }, "GenericPromptDialogTimeout")
            mTimeoutThread?.start()
        }
    }
}
