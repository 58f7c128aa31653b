/*
 * Binds the login dialog layout: accept and cancel buttons, username and password fields of the
 * custom IrisEditText type, and an error TextView, under a LinearLayout root. inflate builds the
 * tree and passes its root to bind. bind resolves the five views one after another and returns a
 * binding only when all five exist. Otherwise it throws a NullPointerException naming the first
 * missing view.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IrisEditText;

public final class DialogLoginBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button dialogLoginAccept;

    @NonNull
    public final Button dialogLoginCancel;

    /**
     * The password field uses the same IrisEditText type as the username field. Any difference
     * between them comes from the layout, not from this class.
     */
    @NonNull
    public final IrisEditText dialogLoginPassword;

    /**
     * Bound like the other views, whether or not the layout shows it at first.
     */
    @NonNull
    public final TextView dialogLoginTextError;

    @NonNull
    public final IrisEditText dialogLoginUsername;

    /**
     * Private and takes all five views, so a binding always has every field set. Both IrisEditText
     * parameters share a type, so their order here and in bind must match.
     */
    private DialogLoginBinding(@NonNull LinearLayout rootView, @NonNull Button dialogLoginAccept, @NonNull Button dialogLoginCancel, @NonNull IrisEditText dialogLoginPassword, @NonNull TextView dialogLoginTextError, @NonNull IrisEditText dialogLoginUsername) {
        this.rootView = rootView;
        this.dialogLoginAccept = dialogLoginAccept;
        this.dialogLoginCancel = dialogLoginCancel;
        this.dialogLoginPassword = dialogLoginPassword;
        this.dialogLoginTextError = dialogLoginTextError;
        this.dialogLoginUsername = dialogLoginUsername;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params, and attachment is a separate step.
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.dialog_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLoginBinding bind(@NonNull View rootView) {

        // Lookups run as accept, cancel, password, error text and username, and id is updated
        // before each one. Example: if the buttons and password field exist but the error TextView
        // does not, three lookups succeed and the exception names dialog_login_text_error.
        int id = R.id.dialog_login_accept;
        @Nullable
        Button dialogLoginAccept = ViewBindings.findChildViewById(rootView, R.id.dialog_login_accept);
        if (dialogLoginAccept != null) {

            id = R.id.dialog_login_cancel;
            @Nullable
            Button dialogLoginCancel = ViewBindings.findChildViewById(rootView, R.id.dialog_login_cancel);
            if (dialogLoginCancel != null) {

                id = R.id.dialog_login_password;
                @Nullable
                IrisEditText dialogLoginPassword = ViewBindings.findChildViewById(rootView, R.id.dialog_login_password);
                if (dialogLoginPassword != null) {

                    id = R.id.dialog_login_text_error;
                    @Nullable
                    TextView dialogLoginTextError = ViewBindings.findChildViewById(rootView, R.id.dialog_login_text_error);
                    if (dialogLoginTextError != null) {

                        id = R.id.dialog_login_username;
                        // Username is looked up last, even though its field and constructor
                        // parameter are declared after the error text.
                        @Nullable
                        IrisEditText dialogLoginUsername = ViewBindings.findChildViewById(rootView, R.id.dialog_login_username);
                        if (dialogLoginUsername != null) {
                            // Reached only after all five lookups succeed. The cast requires the
                            // layout root to be a LinearLayout.
                            return new DialogLoginBinding((LinearLayout) rootView, dialogLoginAccept, dialogLoginCancel, dialogLoginPassword, dialogLoginTextError, dialogLoginUsername);
                        }
                    }
                }
            }
        }

        // Every failed lookup falls through to here. The resource name of id, rather than its
        // number, goes into the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
