/*
 * Binds a camera settings list row: two ImageViews and a TextView inside a LinearLayout root.
 * inflate creates the tree and passes it to bind, which looks the children up in the order arrow
 * icon, settings icon, text. The binding is built only when all three are found. The first missing
 * child stops the search and is reported by resource name in a NullPointerException.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class SettingsCameraListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Kept separate from listCameraSettingsItemIcon. The two ImageViews are found under distinct
   * ids, so each field refers to its own view.
   */
  @NonNull
  public final ImageView listCameraArrowItemIcon;

  @NonNull
  public final ImageView listCameraSettingsItemIcon;

  @NonNull
  public final TextView listCameraSettingsItemText;

  private SettingsCameraListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView listCameraArrowItemIcon, @NonNull ImageView listCameraSettingsItemIcon,
      @NonNull TextView listCameraSettingsItemText) {
    this.rootView = rootView;
    this.listCameraArrowItemIcon = listCameraArrowItemIcon;
    this.listCameraSettingsItemIcon = listCameraSettingsItemIcon;
    this.listCameraSettingsItemText = listCameraSettingsItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsCameraListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsCameraListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root because attach is false. If attachToParent is true, the root is
    // added to parent afterwards, so parent must then be non-null.
    View root = inflater.inflate(R.layout.settings_camera_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsCameraListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_camera_arrow_item_icon;
      ImageView listCameraArrowItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listCameraArrowItemIcon == null) {
        break missingId;
      }

      id = R.id.list_camera_settings_item_icon;
      ImageView listCameraSettingsItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (listCameraSettingsItemIcon == null) {
        break missingId;
      }

      id = R.id.list_camera_settings_item_text;
      TextView listCameraSettingsItemText = ViewBindings.findChildViewById(rootView, id);
      if (listCameraSettingsItemText == null) {
        break missingId;
      }

      return new SettingsCameraListItemBinding((LinearLayout) rootView, listCameraArrowItemIcon,
          listCameraSettingsItemIcon, listCameraSettingsItemText);
    }
    // getResourceName expands the numeric id into its package:id/entry form, so the message reads
    // as a name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
