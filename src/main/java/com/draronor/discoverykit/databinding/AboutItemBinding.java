/*
 * Turns the about_item layout into one object with typed fields. inflate builds the view tree and
 * can add it to a parent, then hands the root to bind. bind looks up the two text views by id and
 * stores them with the root. It either returns a binding with every field set or throws, naming
 * the first view it could not find.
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

public final class AboutItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutItemDetail;

  @NonNull
  public final TextView aboutItemText;

  /**
   * Holds the same object as rootView, because bind fills both from one cast of the root view.
   */
  @NonNull
  public final RelativeLayout recordingSettingsFrontLayout;

  private AboutItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutItemDetail,
      @NonNull TextView aboutItemText, @NonNull RelativeLayout recordingSettingsFrontLayout) {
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
  public static AboutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the call returns the layout's own root rather than the
    // parent, and bind needs that root; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.about_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutItemBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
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

      // The root is taken by cast, not found by id; a root that is not a RelativeLayout throws
      // ClassCastException.
      RelativeLayout recordingSettingsFrontLayout = (RelativeLayout) rootView;

      return new AboutItemBinding((RelativeLayout) rootView, aboutItemDetail, aboutItemText,
          recordingSettingsFrontLayout);
    }
    // Reached only through a break. For example, if about_item_text is absent, id still holds
    // R.id.about_item_text, and the message ends with that id's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
