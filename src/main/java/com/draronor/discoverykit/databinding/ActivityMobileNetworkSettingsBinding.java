/*
 * Gives typed access to four required children of the activity_mobile_network_settings layout: a
 * container, a radio group and two radio buttons. Both inflate overloads lead into bind, which
 * finds each view by ID in a fixed order and builds the binding only when all of them are present.
 * The first absent ID causes a NullPointerException naming that resource. The root must be a
 * ConstraintLayout, since it is cast to one.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IndicatorRadioGroup;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;

public final class ActivityMobileNetworkSettingsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RelativeLayout mobileNetworkLayout;

    @NonNull
    public final IndicatorRadioGroup mobileNetworkRadioGroup;

    /**
     * Both buttons are the project's RadioIndicatorButton; bind checks that they exist, but not
     * that they sit inside mobileNetworkRadioGroup, and it does not set which one is checked.
     */
    @NonNull
    public final RadioIndicatorButton mobileNetworkRadioGroupOff;

    @NonNull
    public final RadioIndicatorButton mobileNetworkRadioGroupOn;

    private ActivityMobileNetworkSettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull RelativeLayout mobileNetworkLayout,
            @NonNull IndicatorRadioGroup mobileNetworkRadioGroup,
            @NonNull RadioIndicatorButton mobileNetworkRadioGroupOff,
            @NonNull RadioIndicatorButton mobileNetworkRadioGroupOn) {
        this.rootView = rootView;
        this.mobileNetworkLayout = mobileNetworkLayout;
        this.mobileNetworkRadioGroup = mobileNetworkRadioGroup;
        this.mobileNetworkRadioGroupOff = mobileNetworkRadioGroupOff;
        this.mobileNetworkRadioGroupOn = mobileNetworkRadioGroupOn;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMobileNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so layout_ attributes on the root in XML are not resolved against
        // any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMobileNetworkSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false resolves the root's layout params for that parent; if
        // attaching is requested, it happens below and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_mobile_network_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMobileNetworkSettingsBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first one missing breaks out
        // with its ID, which is then reported in the exception.
        int id;
        missingId: {
            // Example: with mobile_network_radio_group_off absent, the first two lookups succeed,
            // id is set to its ID, the check breaks out, and the _on button is never searched.
            id = R.id.mobile_network_layout;
            RelativeLayout mobileNetworkLayout = ViewBindings.findChildViewById(rootView, id);
            if (mobileNetworkLayout == null) {
                break missingId;
            }

            id = R.id.mobile_network_radio_group;
            IndicatorRadioGroup mobileNetworkRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (mobileNetworkRadioGroup == null) {
                break missingId;
            }

            id = R.id.mobile_network_radio_group_off;
            RadioIndicatorButton mobileNetworkRadioGroupOff = ViewBindings.findChildViewById(rootView, id);
            if (mobileNetworkRadioGroupOff == null) {
                break missingId;
            }

            id = R.id.mobile_network_radio_group_on;
            RadioIndicatorButton mobileNetworkRadioGroupOn = ViewBindings.findChildViewById(rootView, id);
            if (mobileNetworkRadioGroupOn == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ConstraintLayout, which can
            // only happen after all four lookups succeed.
            return new ActivityMobileNetworkSettingsBinding((ConstraintLayout) rootView,
                    mobileNetworkLayout, mobileNetworkRadioGroup, mobileNetworkRadioGroupOff,
                    mobileNetworkRadioGroupOn);
        }
        // getResourceName turns the int ID into package:id/name text for the message; the
        // exception reaches callers of bind and of both inflate overloads.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
