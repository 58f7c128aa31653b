/*
 * Binds the generic prompt dialog layout: a message TextView and a LinearLayout meant to hold the
 * buttons, under a LinearLayout root. inflate creates the tree and defers to bind. bind looks up
 * the button list first and the message second. It returns a binding only when both exist and
 * otherwise throws for the first one missing.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class DialogGenericPromptBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound as a LinearLayout container, not a single button. Whatever it holds is left to the
     * caller.
     */
    @NonNull
    public final LinearLayout promptButtonList;

    @NonNull
    public final TextView promptMessage;

    /**
     * Private, so instances come only from bind, with both views present.
     */
    private DialogGenericPromptBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout promptButtonList, @NonNull TextView promptMessage) {
        this.rootView = rootView;
        this.promptButtonList = promptButtonList;
        this.promptMessage = promptMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogGenericPromptBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogGenericPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false gives the root the parent's layout params
        // without adding it. Adding happens only through the addView call below.
        View root = inflater.inflate(R.layout.dialog_generic_prompt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogGenericPromptBinding bind(@NonNull View rootView) {

        // id follows the current lookup. For example, if the button list is found but the message
        // is not, the exception names prompt_message.
        int id = R.id.prompt_button_list;
        @Nullable
        LinearLayout promptButtonList = ViewBindings.findChildViewById(rootView, R.id.prompt_button_list);
        if (promptButtonList != null) {

            id = R.id.prompt_message;
            @Nullable
            TextView promptMessage = ViewBindings.findChildViewById(rootView, R.id.prompt_message);
            if (promptMessage != null) {
                // The cast assumes the layout root is a LinearLayout, and a root of another type
                // throws ClassCastException.
                return new DialogGenericPromptBinding((LinearLayout) rootView, promptButtonList, promptMessage);
            }
        }

        // Either lookup failing ends here, with the resource name of id in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
