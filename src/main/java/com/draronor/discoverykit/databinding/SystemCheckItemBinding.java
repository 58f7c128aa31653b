/*
 * Wraps the system_check_item layout: a RelativeLayout root with an image and a title text. It
 * looks up the same two ids that the system check AWS item binding uses, but has no progress view.
 * inflate creates the tree and passes it to bind, and bind also accepts a tree that already
 * exists. A missing child makes bind throw, so both fields are set on every instance that is
 * returned.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class SystemCheckItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView systemCheckItemImg;

  @NonNull
  public final TextView systemCheckItemTitle;

  private SystemCheckItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView systemCheckItemImg, @NonNull TextView systemCheckItemTitle) {
    this.rootView = rootView;
    this.systemCheckItemImg = systemCheckItemImg;
    this.systemCheckItemTitle = systemCheckItemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemCheckItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemCheckItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The new root gets layout params from parent but is not attached here. Attaching happens only
    // through addView when attachToParent is true.
    View root = inflater.inflate(R.layout.system_check_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemCheckItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is looked up before the title, so when both are missing the exception reports
      // the image id.
      ImageView systemCheckItemImg = ViewBindings.findChildViewById(rootView, R.id.system_check_item_img);
      if (systemCheckItemImg == null) {
        id = R.id.system_check_item_img;
        break missingId;
      }
      TextView systemCheckItemTitle = ViewBindings.findChildViewById(rootView, R.id.system_check_item_title);
      if (systemCheckItemTitle == null) {
        id = R.id.system_check_item_title;
        break missingId;
      }
      // Reached only after both lookups succeed. The cast needs a RelativeLayout root and throws
      // ClassCastException otherwise.
      return new SystemCheckItemBinding((RelativeLayout) rootView, systemCheckItemImg,
          systemCheckItemTitle);
    }
    // The numeric id is turned into its full resource name so the exception message names the
    // layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
