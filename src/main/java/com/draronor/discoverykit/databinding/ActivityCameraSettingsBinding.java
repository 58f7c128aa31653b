/*
 * Turns the activity_camera_settings layout into typed fields for a list, a progress text, a
 * progress bar and its wrapper. inflate creates the tree and passes its root to bind, which checks
 * each required child in a fixed order. The first absent id stops the checks and is reported in
 * the exception, so a returned binding has no null fields.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class ActivityCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView cameraSettingsListView;

  /**
   * Holds the same object as rootView; bind sets both from one cast of the root, so changing one
   * changes the view behind the other.
   */
  @NonNull
  public final RelativeLayout cameraSettingsMainView;

  @NonNull
  public final TextView cameraSettingsProgressText;

  @NonNull
  public final RelativeLayout cameraSettingsProgressWrapper;

  @NonNull
  public final ProgressBar cameraSettingsProgressbar;

  private ActivityCameraSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView cameraSettingsListView,
      @NonNull RelativeLayout cameraSettingsMainView,
      @NonNull TextView cameraSettingsProgressText,
      @NonNull RelativeLayout cameraSettingsProgressWrapper,
      @NonNull ProgressBar cameraSettingsProgressbar) {
    this.rootView = rootView;
    this.cameraSettingsListView = cameraSettingsListView;
    this.cameraSettingsMainView = cameraSettingsMainView;
    this.cameraSettingsProgressText = cameraSettingsProgressText;
    this.cameraSettingsProgressWrapper = cameraSettingsProgressWrapper;
    this.cameraSettingsProgressbar = cameraSettingsProgressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the return value the layout root instead of parent.
    // Adding it to the parent is left to the next step.
    View root = inflater.inflate(R.layout.activity_camera_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraSettingsBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    missingId: {
      id = R.id.camera_settings_list_view;
      ListView cameraSettingsListView = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsListView == null) {
        break missingId;
      }

      // The root is assigned by cast between two lookups. Casting it does not touch id, so a later
      // failure still reports the right id.
      RelativeLayout cameraSettingsMainView = (RelativeLayout) rootView;

      id = R.id.camera_settings_progress_text;
      TextView cameraSettingsProgressText = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressText == null) {
        break missingId;
      }

      id = R.id.camera_settings_progress_wrapper;
      // The found view is assigned to a RelativeLayout variable. A view with this id but another
      // type throws ClassCastException here instead of reaching the missing-view branch.
      RelativeLayout cameraSettingsProgressWrapper = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressWrapper == null) {
        break missingId;
      }

      id = R.id.camera_settings_progressbar;
      ProgressBar cameraSettingsProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsProgressbar == null) {
        break missingId;
      }

      // Every lookup has passed at this point, so the non-null annotations on the fields hold.
      return new ActivityCameraSettingsBinding((RelativeLayout) rootView,
          cameraSettingsListView, cameraSettingsMainView, cameraSettingsProgressText,
          cameraSettingsProgressWrapper, cameraSettingsProgressbar);
    }
    // id names the first lookup that failed. For example, if both the list view and the progress
    // bar are missing, only camera_settings_list_view appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
