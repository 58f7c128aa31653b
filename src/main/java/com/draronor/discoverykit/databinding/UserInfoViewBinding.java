/*
 * Wraps the user_info_view layout: a LinearLayout root with a CircleImageView and two TextViews.
 * inflate creates the tree and passes it to bind; bind can also wrap a tree that already exists.
 * bind looks up the image, then the name text, then the second text, and stops at the first that
 * is absent. Each binding that is returned holds all three views, and the fields point into the
 * tree returned by getRoot.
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
import com.draronor.discoverykit.customviews.CircleImageView;

public final class UserInfoViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView selectUserDialogImage;

  @NonNull
  public final TextView selectUserSpinnerItemName;

  @NonNull
  public final TextView selectUserSpinnerItemText;

  private UserInfoViewBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView selectUserDialogImage,
      @NonNull TextView selectUserSpinnerItemName, @NonNull TextView selectUserSpinnerItemText) {
    this.rootView = rootView;
    this.selectUserDialogImage = selectUserDialogImage;
    this.selectUserSpinnerItemName = selectUserSpinnerItemName;
    this.selectUserSpinnerItemText = selectUserSpinnerItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. The view is added to parent only through addView when
    // attachToParent is true, and a null parent on that path throws NullPointerException.
    View root = inflater.inflate(R.layout.user_info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup helper searches only the root's descendants, so each of these ids must sit
      // below the root LinearLayout to be found.
      CircleImageView selectUserDialogImage = ViewBindings.findChildViewById(rootView, R.id.select_user_dialog_image);
      if (selectUserDialogImage == null) {
        id = R.id.select_user_dialog_image;
        break missingId;
      }
      // If the image was found but this name text is missing, id becomes
      // R.id.select_user_spinner_item_name. The third lookup and construction are then skipped.
      TextView selectUserSpinnerItemName = ViewBindings.findChildViewById(rootView, R.id.select_user_spinner_item_name);
      if (selectUserSpinnerItemName == null) {
        id = R.id.select_user_spinner_item_name;
        break missingId;
      }
      TextView selectUserSpinnerItemText = ViewBindings.findChildViewById(rootView, R.id.select_user_spinner_item_text);
      if (selectUserSpinnerItemText == null) {
        id = R.id.select_user_spinner_item_text;
        break missingId;
      }
      // Reached only after all three lookups found a view. The cast needs a LinearLayout root and
      // throws ClassCastException otherwise.
      return new UserInfoViewBinding((LinearLayout) rootView, selectUserDialogImage,
          selectUserSpinnerItemName, selectUserSpinnerItemText);
    }
    // The int id is converted to its full resource name so the exception message says which view
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
