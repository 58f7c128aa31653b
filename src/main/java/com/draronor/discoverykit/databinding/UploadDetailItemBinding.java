/*
 * Wraps the upload_detail_item layout: a ConstraintLayout root with a title TextView and a value
 * TextView. inflate builds the tree and passes it to bind, and bind can be called directly on a
 * tree inflated elsewhere. bind finds both children before it constructs the binding. The first
 * child that is absent stops it with an exception, so a binding never holds a null field.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class UploadDetailItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView uploadDetailItemTitle;

  @NonNull
  public final TextView uploadDetailItemValue;

  private UploadDetailItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView uploadDetailItemTitle, @NonNull TextView uploadDetailItemValue) {
    this.rootView = rootView;
    this.uploadDetailItemTitle = uploadDetailItemTitle;
    this.uploadDetailItemValue = uploadDetailItemValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadDetailItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadDetailItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here only shapes the root's layout params. The view joins parent only through
    // addView when attachToParent is true, and that call throws NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.upload_detail_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadDetailItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The title is checked before the value. When both are missing, only the title id appears in
      // the error.
      TextView uploadDetailItemTitle = ViewBindings.findChildViewById(rootView, R.id.upload_detail_item_title);
      if (uploadDetailItemTitle == null) {
        id = R.id.upload_detail_item_title;
        break missingId;
      }
      TextView uploadDetailItemValue = ViewBindings.findChildViewById(rootView, R.id.upload_detail_item_value);
      if (uploadDetailItemValue == null) {
        id = R.id.upload_detail_item_value;
        break missingId;
      }
      // Both text views are known to be non-null here. The cast requires a ConstraintLayout root
      // and throws ClassCastException otherwise.
      return new UploadDetailItemBinding((ConstraintLayout) rootView, uploadDetailItemTitle,
          uploadDetailItemValue);
    }
    // getResourceName turns the stored int id into its full name. The exception then reports the
    // entry that was missing rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
