/*
 * Binds the two-button choice dialog layout: a LinearLayout root holding accept and cancel
 * buttons. inflate creates the view tree without attaching it unless asked, then passes it to
 * bind. bind finds the accept button first and then the cancel button. It either returns a binding
 * with both or throws, naming the first one it could not find.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class DialogChooseBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button dialogChooseAccept;

    @NonNull
    public final Button dialogChooseCancel;

    /**
     * Private, so only bind creates instances, after both buttons have been found.
     */
    private DialogChooseBinding(@NonNull LinearLayout rootView, @NonNull Button dialogChooseAccept, @NonNull Button dialogChooseCancel) {
        this.rootView = rootView;
        this.dialogChooseAccept = dialogChooseAccept;
        this.dialogChooseCancel = dialogChooseCancel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogChooseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogChooseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes the layout params. When attachToParent is true, the
        // addView below attaches the view and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_choose, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogChooseBinding bind(@NonNull View rootView) {

        // id is updated before each lookup. If only the accept button exists, id ends as
        // dialog_choose_cancel and the exception names that view.
        int id = R.id.dialog_choose_accept;
        @Nullable
        Button dialogChooseAccept = ViewBindings.findChildViewById(rootView, R.id.dialog_choose_accept);
        if (dialogChooseAccept != null) {

            id = R.id.dialog_choose_cancel;
            @Nullable
            Button dialogChooseCancel = ViewBindings.findChildViewById(rootView, R.id.dialog_choose_cancel);
            if (dialogChooseCancel != null) {
                // The unchecked cast needs the layout's root to be a LinearLayout, otherwise it
                // throws ClassCastException.
                return new DialogChooseBinding((LinearLayout) rootView, dialogChooseAccept, dialogChooseCancel);
            }
        }

        // Shared failure path for both lookups. The numeric id is turned into its resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
