/*
 * Binds a spinner row layout: a CircleImageView and a TextView inside a LinearLayout root. Each
 * inflate overload creates the tree and delegates to bind, which finds the image first and the
 * text second. The binding is built only when both are present. A missing child leads to a
 * NullPointerException whose message carries that child's resource name.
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

public final class SelectUserSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView selectUserSpinnerImage;

  @NonNull
  public final TextView selectUserSpinnerItemText;

  private SelectUserSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView selectUserSpinnerImage,
      @NonNull TextView selectUserSpinnerItemText) {
    this.rootView = rootView;
    this.selectUserSpinnerImage = selectUserSpinnerImage;
    this.selectUserSpinnerItemText = selectUserSpinnerItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectUserSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach set to false, giving a detached root with no layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectUserSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.select_user_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectUserSpinnerItemBinding bind(@NonNull View rootView) {
    int id;
    // Example: a row that has the text but no image breaks at the first check with id still set to
    // select_user_spinner_image. The text is never looked up, and the error names the image.
    missingId: {
      id = R.id.select_user_spinner_image;
      CircleImageView selectUserSpinnerImage = ViewBindings.findChildViewById(rootView, id);
      if (selectUserSpinnerImage == null) {
        break missingId;
      }

      id = R.id.select_user_spinner_item_text;
      TextView selectUserSpinnerItemText = ViewBindings.findChildViewById(rootView, id);
      if (selectUserSpinnerItemText == null) {
        break missingId;
      }

      return new SelectUserSpinnerItemBinding((LinearLayout) rootView, selectUserSpinnerImage,
          selectUserSpinnerItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
