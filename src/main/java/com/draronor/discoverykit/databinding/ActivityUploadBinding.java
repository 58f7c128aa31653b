/*
 * Binds the upload screen's views under a RelativeLayout root: three buttons, an info
 * LinearLayout, a ProgressBar and ten TextViews for progress, version and reflection details.
 * inflate creates the layout and passes its root to bind. bind casts the root first and then looks
 * up fourteen child views in a fixed order. It returns a binding only when all fourteen are found
 * and otherwise throws for the first missing one. The root also fills the mainLayout field, so
 * rootView and mainLayout hold the same object.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivityUploadBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Not looked up by id: bind fills it with the root view itself, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final RelativeLayout mainLayout;

    @NonNull
    public final Button uploadBtnCancel;

    @NonNull
    public final Button uploadBtnFinish;

    @NonNull
    public final Button uploadBtnRetry;

    /**
     * The only LinearLayout bound here.
     */
    @NonNull
    public final LinearLayout uploadInfoLayout;

    /**
     * The only ProgressBar bound here.
     */
    @NonNull
    public final ProgressBar uploadProgressbar;

    @NonNull
    public final TextView uploadTextProgress;

    /**
     * First of the TextViews whose names share the "reflection" stem. Each is found by its own id
     * and none depends on the others.
     */
    @NonNull
    public final TextView uploadTxtReflectionDuration;

    @NonNull
    public final TextView uploadTxtReflectionError;

    @NonNull
    public final TextView uploadTxtReflectionId;

    @NonNull
    public final TextView uploadTxtReflectionPercentage;

    @NonNull
    public final TextView uploadTxtReflectionSize;

    @NonNull
    public final TextView uploadTxtReflectionTitle;

    @NonNull
    public final TextView uploadTxtReflectionUsername;

    /**
     * Looked up last of all, so a layout missing only this view fails after every other lookup has
     * passed.
     */
    @NonNull
    public final TextView uploadTxtVersion;

    /**
     * Private and takes every view, so a binding exists only after bind has resolved all of them.
     * The argument order must match the call in bind, since most parameters share a type.
     */
    private ActivityUploadBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout mainLayout, @NonNull Button uploadBtnCancel, @NonNull Button uploadBtnFinish, @NonNull Button uploadBtnRetry, @NonNull LinearLayout uploadInfoLayout, @NonNull ProgressBar uploadProgressbar, @NonNull TextView uploadTextProgress, @NonNull TextView uploadTxtReflectionDuration, @NonNull TextView uploadTxtReflectionError, @NonNull TextView uploadTxtReflectionId, @NonNull TextView uploadTxtReflectionPercentage, @NonNull TextView uploadTxtReflectionSize, @NonNull TextView uploadTxtReflectionTitle, @NonNull TextView uploadTxtReflectionUsername, @NonNull TextView uploadTxtVersion) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.uploadBtnCancel = uploadBtnCancel;
        this.uploadBtnFinish = uploadBtnFinish;
        this.uploadBtnRetry = uploadBtnRetry;
        this.uploadInfoLayout = uploadInfoLayout;
        this.uploadProgressbar = uploadProgressbar;
        this.uploadTextProgress = uploadTextProgress;
        this.uploadTxtReflectionDuration = uploadTxtReflectionDuration;
        this.uploadTxtReflectionError = uploadTxtReflectionError;
        this.uploadTxtReflectionId = uploadTxtReflectionId;
        this.uploadTxtReflectionPercentage = uploadTxtReflectionPercentage;
        this.uploadTxtReflectionSize = uploadTxtReflectionSize;
        this.uploadTxtReflectionTitle = uploadTxtReflectionTitle;
        this.uploadTxtReflectionUsername = uploadTxtReflectionUsername;
        this.uploadTxtVersion = uploadTxtVersion;
    }

    /**
     * Returns the same object as mainLayout.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityUploadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout params only. Attaching is done separately below,
        // so attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_upload, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityUploadBinding bind(@NonNull View rootView) {

        // The cast runs before any lookup. A root that is not a RelativeLayout throws
        // ClassCastException before any missing-view check.
        RelativeLayout typedRoot = (RelativeLayout)rootView;

        // id is set before each lookup, so when a lookup returns null it names the view that
        // failed. This is the first of fourteen lookups, and each depends on every earlier one
        // having succeeded.
        int id = R.id.upload_btn_cancel;
        @Nullable
        Button uploadBtnCancel = ViewBindings.findChildViewById(rootView, R.id.upload_btn_cancel);
        if (uploadBtnCancel != null) {

            id = R.id.upload_btn_finish;
            @Nullable
            Button uploadBtnFinish = ViewBindings.findChildViewById(rootView, R.id.upload_btn_finish);
            if (uploadBtnFinish != null) {

                id = R.id.upload_btn_retry;
                @Nullable
                Button uploadBtnRetry = ViewBindings.findChildViewById(rootView, R.id.upload_btn_retry);
                if (uploadBtnRetry != null) {

                    // From this lookup on, a failure means both buttons before it and the retry
                    // button were found.
                    id = R.id.upload_info_layout;
                    @Nullable
                    LinearLayout uploadInfoLayout = ViewBindings.findChildViewById(rootView, R.id.upload_info_layout);
                    if (uploadInfoLayout != null) {

                        // Example: if the layout has the three buttons and the info layout but no
                        // progress bar, four lookups succeed, id is left at upload_progressbar,
                        // and the exception names that view.
                        id = R.id.upload_progressbar;
                        @Nullable
                        ProgressBar uploadProgressbar = ViewBindings.findChildViewById(rootView, R.id.upload_progressbar);
                        if (uploadProgressbar != null) {

                            id = R.id.upload_text_progress;
                            @Nullable
                            TextView uploadTextProgress = ViewBindings.findChildViewById(rootView, R.id.upload_text_progress);
                            if (uploadTextProgress != null) {

                                // Begins the run of reflection TextViews, looked up as duration,
                                // error, id, percentage, size, title and then username. That is
                                // not the order their fields are declared in.
                                id = R.id.upload_txt_reflection_duration;
                                @Nullable
                                TextView uploadTxtReflectionDuration = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_duration);
                                if (uploadTxtReflectionDuration != null) {

                                    id = R.id.upload_txt_reflection_error;
                                    @Nullable
                                    TextView uploadTxtReflectionError = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_error);
                                    if (uploadTxtReflectionError != null) {

                                        id = R.id.upload_txt_reflection_id;
                                        @Nullable
                                        TextView uploadTxtReflectionId = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_id);
                                        if (uploadTxtReflectionId != null) {

                                            id = R.id.upload_txt_reflection_percentage;
                                            @Nullable
                                            TextView uploadTxtReflectionPercentage = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_percentage);
                                            if (uploadTxtReflectionPercentage != null) {

                                                id = R.id.upload_txt_reflection_size;
                                                @Nullable
                                                TextView uploadTxtReflectionSize = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_size);
                                                if (uploadTxtReflectionSize != null) {

                                                    id = R.id.upload_txt_reflection_title;
                                                    @Nullable
                                                    TextView uploadTxtReflectionTitle = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_title);
                                                    if (uploadTxtReflectionTitle != null) {

                                                        id = R.id.upload_txt_reflection_username;
                                                        @Nullable
                                                        TextView uploadTxtReflectionUsername = ViewBindings.findChildViewById(rootView, R.id.upload_txt_reflection_username);
                                                        if (uploadTxtReflectionUsername != null) {

                                                            // The last lookup. Only when it succeeds has every
                                                            // required view been found.
                                                            id = R.id.upload_txt_version;
                                                            @Nullable
                                                            TextView uploadTxtVersion = ViewBindings.findChildViewById(rootView, R.id.upload_txt_version);
                                                            if (uploadTxtVersion != null) {
                                                                // rootView and typedRoot refer to the same object,
                                                                // so the binding stores the root twice: as rootView
                                                                // and as mainLayout.
                                                                return new ActivityUploadBinding((RelativeLayout) rootView, typedRoot, uploadBtnCancel, uploadBtnFinish, uploadBtnRetry, uploadInfoLayout, uploadProgressbar, uploadTextProgress, uploadTxtReflectionDuration, uploadTxtReflectionError, uploadTxtReflectionId, uploadTxtReflectionPercentage, uploadTxtReflectionSize, uploadTxtReflectionTitle, uploadTxtReflectionUsername, uploadTxtVersion);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only reached after a failed lookup. The resource name of id makes the message readable,
        // and a NullPointerException is the signal that a required view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
