/*
 * Binds a list item layout with two TextViews under a RelativeLayout root. inflate builds the tree
 * and calls bind, which looks up the detail text and then the main text, throwing a
 * NullPointerException that names the first one missing. The root is exposed twice, through
 * getRoot and through the recordingSettingsFrontLayout field, and both are the same object.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class PairingFoundItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutItemDetail;

  @NonNull
  public final TextView aboutItemText;

  /**
   * Refers to the same RelativeLayout as rootView, not to a child found by id; bind assigns it by
   * casting the root.
   */
  @NonNull
  public final RelativeLayout recordingSettingsFrontLayout;

  private PairingFoundItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView aboutItemDetail, @NonNull TextView aboutItemText,
      @NonNull RelativeLayout recordingSettingsFrontLayout) {
    this.rootView = rootView;
    this.aboutItemDetail = aboutItemDetail;
    this.aboutItemText = aboutItemText;
    this.recordingSettingsFrontLayout = recordingSettingsFrontLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairingFoundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PairingFoundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pairing_found_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairingFoundItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.about_item_detail;
      TextView aboutItemDetail = ViewBindings.findChildViewById(rootView, id);
      if (aboutItemDetail == null) {
        break missingId;
      }

      id = R.id.about_item_text;
      TextView aboutItemText = ViewBindings.findChildViewById(rootView, id);
      if (aboutItemText == null) {
        break missingId;
      }

      // Taken directly by casting the root, with no id lookup, so it cannot be missing and needs
      // no null check. It fails only with ClassCastException if the root is not a RelativeLayout.
      RelativeLayout recordingSettingsFrontLayout = (RelativeLayout) rootView;

      return new PairingFoundItemBinding((RelativeLayout) rootView, aboutItemDetail, aboutItemText,
          recordingSettingsFrontLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
