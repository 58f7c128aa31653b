/*
 * Builds and shows the app's dialogs from inflated layouts or views built in code, and reports
 * what the user does through callback lambdas rather than return values. Each show method follows
 * the same order: inflate the layout, configure an AlertDialog.Builder, show the dialog, then find
 * the buttons in the inflated view and attach click listeners that close the dialog and invoke the
 * callbacks. The warning and error helpers are thin wrappers over showChooseError. The progress
 * helper builds its views in code and hands the shown dialog and its views to ProgressDialog.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draronor.discoverykit.R

/**
 * Helpers that display the app's alert dialogs.
 * Some alerts return a String with the
 * entered value through a callback.
 *
 * [Alert.isInput] tells whether an alert requires input,
 * [Alert.callback] is invoked on some alerts with the input data.
 */
class Alerts {

    /**
     * Holds an alert's title, optional text, an input flag and an optional String callback; no
     * method here reads it.
     */
    data class Alert(
        val title: String,
        val text: String? = null,
        val isInput: Boolean = false,
        val callback: ((String)->Unit)? = null
    )

    companion object {

        /**
         * Displays a login dialog with input data.
         */
        fun showLoginAlert(
            context: Context,
            username: String?,
            message: String? = null,
            loginOk: (password: String) -> Unit,
            cancelLogin: (() -> Unit)? = null,
            loginBtnTitle: String? = null,
            cancelBtnTitle: String? = null
        ): AlertDialog? {
            // The view is inflated without a parent, so the dialog's view hosts it once setView is
            // called.
            val layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_login, null
            )
            val builder = AlertDialog.Builder(context)
            builder.setView(layout)
            builder.setMessage(message)
            builder.setCancelable(true)

            // The lookups use !!, so a layout that lacks any of these ids throws as soon as the
            // dialog is built.
            val errorText =
                layout.findViewById<TextView>(R.id.dialog_login_text_error)!!
            val pass =
                layout.findViewById<EditText>(R.id.dialog_login_password)!!
            val emailInput =
                layout.findViewById<EditText>(R.id.dialog_login_username)!!

            // Starts true so that closing the dialog by back press or an outside touch reaches the
            // dismiss listener as a cancel. Each button sets it to false so the listener does not
            // report that close as a cancel.
            var cancelled = true
            builder.setOnDismissListener {
                if (cancelled) {
                    cancelLogin?.invoke()
                }
            }
            // Pre-fills the username field; a null username leaves it empty.
            emailInput.setText(username, TextView.BufferType.NORMAL)
            val dialog = builder.show()
            dialog.applyRecordingDialog()

            val loginBtn = layout.findViewById<Button>(R.id.dialog_login_accept)!!
            if (loginBtnTitle != null) {
                loginBtn.text = loginBtnTitle
            }
            // A null or whitespace-only password keeps the dialog open and shows the error text.
            // Otherwise the error is hidden, the dialog is closed and loginOk receives the raw
            // text, which is not trimmed.
            loginBtn.setOnClickListener {
                if (pass.text.isNullOrBlank()) {
                    errorText.text = context.getString(R.string.login_dialog_no_empty_password)
                    errorText.visibility = View.VISIBLE
                } else {
                    errorText.visibility = View.GONE
                    dialog?.cancel()
                    cancelled = false
                    loginOk(pass.text.toString())
                }
            }

            val cancelButton = layout.findViewById<Button>(R.id.dialog_login_cancel)!!
            if (cancelBtnTitle != null) {
                cancelButton.text = cancelBtnTitle
            }
            // cancelLogin is invoked here directly, and cancelled is cleared first, so the dismiss
            // listener does not invoke it again.
            cancelButton.setOnClickListener {
                cancelled = false
                cancelLogin?.invoke()
                dialog?.cancel()
            }
            // The dialog is returned so the caller can close it itself.
            return dialog
        }

        /**
         * Displays a login dialog with input data.
         */
        fun showLoginAlert(context: Context,
                           message: String? = null,
                           loginOk: (username: String, password: String) -> Unit
        ) {
            // Unlike the overload above, this one has no password check, no error text and no
            // dismiss hook. Closing it by back press or the cancel button reports nothing.
            val layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_login_username, null
            )
            val builder = AlertDialog.Builder(context)
            builder.setView(layout)
            builder.setMessage(message)
            builder.setCancelable(true)

            val pass =
                layout.findViewById<EditText>(R.id.dialog_login_password)!!
            val usernameTxt =
                layout.findViewById<EditText>(R.id.dialog_login_username)!!
            // Turns off suggestions for the username field; the password field keeps whatever
            // input type the layout gives it.
            usernameTxt.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            val dialog = builder.show()
            dialog.applyRecordingDialog()

            val acceptBtn = layout.findViewById<Button>(R.id.dialog_login_accept)!!
            // Both fields are passed as typed, so either may be empty.
            acceptBtn.setOnClickListener {
                dialog?.cancel()
                loginOk(usernameTxt.text.toString(), pass.text.toString())
            }

            val cancelButton = layout.findViewById<Button>(R.id.dialog_login_cancel)!!
            cancelButton.setOnClickListener {
                dialog?.cancel()
            }
        }

        /**
         * Displays an alert with a input field. Useful for
         * OTP codes or similar.
         */
        fun showInputAlert(
            context: Context,
            message: String? = context.getString(R.string.otp_input_description),
            hint: String? = context.getString(R.string.otp_hint),
            cancel: (() -> Unit)? = null,
            loginOk: (String) -> Unit
        ) {
            // The default message and hint come from string resources, which are read when the
            // caller omits them.
            val layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_otp, null
            )
            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
            builder.setView(layout)
            builder.setCancelable(true)

            val pass =
                layout.findViewById<EditText>(R.id.dialog_otp_code)!!
            pass.hint = hint

            val dialog = builder.show()
            val cancelButton = layout.findViewById<Button>(R.id.dialog_otp_cancel)!!
            // cancel runs only from this button; a back press closes the dialog without calling
            // it.
            cancelButton.setOnClickListener {
                cancel?.invoke()
                dialog?.cancel()
            }
            val acceptBtn = layout.findViewById<Button>(R.id.dialog_otp_accept)!!
            // loginOk runs before the dialog closes, with whatever was typed, including an empty
            // string.
            acceptBtn.setOnClickListener {
                loginOk(pass.text.toString())
                dialog?.cancel()
            }
        }

        /**
         * Displays a warning.
         */
        fun showWarningError(
            context: Context,
            title: String? = null,
            description: String? = null,
            ok: (() -> Unit)? = null
        ) {
            // Uses the full chooser with the cancel button hidden, so ok is the only callback that
            // can fire.
            showChooseError(
                context,
                title = title,
                description = description,
                ok = ok,
                showCancelButton = false
            )
        }

        /**
         * Displays an error alert and an option to
         * cancel further actions.
         */
        fun showChooseError(
            context: Context,
            title: String?,
            description: String? = null,
            ok: (() -> Unit)? = null,
            cancel: (() -> Unit)? = null,
            showCancelButton: Boolean = true,
            cancelTitle: String = context.getString(R.string.login_dialog_cancel_button),
            okTitle: String? = "OK",
            cancellable: Boolean = true
        ) {
            // The title and description go to the builder; the inflated layout supplies only the
            // two buttons.
            val layout = LayoutInflater.from(context)
                .inflate(R.layout.dialog_choose, null)
            val builder = AlertDialog.Builder(context)
            val textView = TextView(context).apply {
                text = description
            }
            builder.setTitle(title)
            builder.setMessage(description)
            builder.setView(layout)
            // When cancellable is false, a back press does not close the dialog, so the user has
            // to press a button.
            builder.setCancelable(cancellable)
            val dialog = builder.show()

            // When showCancelButton is false, the button is hidden and gets no listener, so cancel
            // is never invoked.
            val cancelButton = layout.findViewById<Button>(R.id.dialog_choose_cancel)!!
            cancelButton.text = cancelTitle
            cancelButton.visibility = if (showCancelButton) View.VISIBLE else View.GONE
            if (showCancelButton) {
                cancelButton.setOnClickListener {
                    cancel?.invoke()
                    dialog.dismiss()
                }
            }

            val okButton = layout.findViewById<Button>(R.id.dialog_choose_accept)!!
            // A null okTitle falls back to "OK".
            okButton.text = okTitle ?: "OK"
            okButton.setOnClickListener {
                ok?.invoke()
                dialog.dismiss()
            }
        }

        /**
         * Displays a simple error with the message of the given `error`.
         */
        fun showError(
            context: Context,
            error: Error,
            ok:(()->Unit)? = null
        ) {
            // The title is always the literal "Error"; a null error message leaves the dialog
            // without body text.
            showChooseError(context, "Error",
                error.message, ok)
        }

        /**
         * Displays a progress dialog.
         */
        fun showProgressDialog(context: Context,text: String): ProgressDialog {
            // The padding here and on the progress bar is given in pixels, so its on-screen size
            // depends on screen density.
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.setPadding(30, 30, 30, 30)
            layout.gravity = Gravity.CENTER
            // The same params object is shared by the row and the progress bar; the text view gets
            // a new one below.
            var layoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParam.gravity = Gravity.CENTER
            layout.layoutParams = layoutParam

            val progressBar = ProgressBar(context)
            // Being determinate, the bar shows progress only through what the caller sets on it
            // via ProgressDialog.
            progressBar.isIndeterminate = false
            progressBar.setPadding(0, 0, 30, 0)
            progressBar.layoutParams = layoutParam

            layoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParam.gravity = Gravity.CENTER
            val textView = TextView(context)
            textView.text = text
            textView.setTextColor(Color.parseColor("#000000"))
            textView.textSize = 20f
            textView.layoutParams = layoutParam

            layout.addView(progressBar)
            layout.addView(textView)

            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            builder.setView(layout)

            val dialog = builder.create()
            // An outside touch cannot close the dialog, but a back press still can, because the
            // builder leaves it cancellable.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            val window: Window? = dialog.window
            if (window != null) {
                // Copies the window's current attributes so that only width and height change, and
                // the window wraps its content rather than using the default dialog width.
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(window.attributes)
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                window.attributes = layoutParams
            }
            return ProgressDialog(dialog,progressBar,textView)
        }
    }
}
