/*
 * Wraps the splash screen layout so callers get its root ConstraintLayout and its one ImageView as
 * typed fields instead of looking them up by id. Callers either inflate the layout or bind to an
 * existing view tree. Both paths end in bind, which fails fast with a named error when the
 * ImageView is absent.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivitySplashBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView splashImageSwitcher;

    private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView splashImageSwitcher) {
        this.rootView = rootView;
        this.splashImageSwitcher = splashImageSwitcher;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets matching layout params; attaching is always
        // left to the explicit addView below. If attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {

        // id holds the id being looked up, so the failure message below can name it.
        int id = R.id.splash_image_switcher;
        @Nullable
        ImageView splashImageSwitcher = ViewBindings.findChildViewById(rootView, R.id.splash_image_switcher);
        if (splashImageSwitcher != null) {
            // The root is cast without a check, so a root view of any other type throws
            // ClassCastException here.
            return new ActivitySplashBinding((ConstraintLayout) rootView, splashImageSwitcher);
        }

        // getResourceName turns the numeric id into its resource name, so the message shows a
        // readable name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
