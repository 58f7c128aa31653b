/*
 * Shows a centered message dialog with the device name filled into a string resource, built lazily
 * on the first show and kept for later calls. Touches outside the dialog and the first press of
 * the back key do not close it, so only dismiss closes it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvifen.swiss.R;

public class DelayTestDialog {

    protected Context context;
    protected String deviceName;
    private Dialog dialog;
    private Window window;
    /**
     * Never changed after construction, so touches outside never cancel the dialog.
     */
    private boolean cancelable = false;

    public DelayTestDialog(Context context, String deviceName) {
        this.context = context;
        this.deviceName = deviceName;
    }

    private View inflateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.swiss_dialog_delay_test, null);

        TextView messageTxt = view.findViewById(R.id.swiss_dialog_message);

        // The resource string is a format pattern, and deviceName fills its placeholder.
        String message = String.format(context.getString(R.string.swiss_dialog_message), deviceName);
        messageTxt.setText(message);
        return view;
    }

    private DelayTestDialog buildDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflateView(inflater);
        dialog = new Dialog(context, R.style.SwissActionSheetDialogStyle);
        dialog.setContentView(view);
        window = dialog.getWindow();
        // Clears the window decor padding, so the inflated layout alone sets the spacing at the
        // dialog's edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(cancelable);
        // swallow the back key so the dialog cannot be dismissed with it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event is consumed; repeated events return false and go on to
                // the default handling.
                if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
                    return true;
                return false;
            }
        });
        return this;
    }

    public void dismiss(){
        if (null != dialog)
            dialog.dismiss();
    }

    public void show(){
        // The dialog is built only once, so later shows reuse it with the message from the first
        // build.
        if (null == dialog)
            buildDialog();
        dialog.show();
    }
}
