/*
 * Wraps the view_upload_progress layout, whose root is a RelativeLayout, and holds typed
 * references to three children: an ImageView, an UploadProgressView and a TextView. Both inflate
 * overloads end in bind, which resolves the children in a fixed order and only then calls the
 * private constructor. The first child not found stops the lookup, and its resource name goes into
 * a NullPointerException.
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
import com.draronor.discoverykit.customviews.UploadProgressView;

public final class ViewUploadProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView uploadImageProgress;

  @NonNull
  public final UploadProgressView uploadProgressbar;

  @NonNull
  public final TextView uploadTextProgress;

  private ViewUploadProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView uploadImageProgress, @NonNull UploadProgressView uploadProgressbar,
      @NonNull TextView uploadTextProgress) {
    this.rootView = rootView;
    this.uploadImageProgress = uploadImageProgress;
    this.uploadProgressbar = uploadProgressbar;
    this.uploadTextProgress = uploadTextProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUploadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are dropped and the caller must add
    // the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUploadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always done by hand below, so that inflate returns the layout root that bind
    // expects instead of the parent.
    View root = inflater.inflate(R.layout.view_upload_progress, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUploadProgressBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing child view.
    int id;
    missingId: {
      // Each check reassigns id before searching, so a break leaves id naming the view that
      // failed. For example, if the image is found but the progress bar is not, id is
      // upload_progressbar and the text view is never looked up.
      id = R.id.upload_image_progress;
      ImageView uploadImageProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadImageProgress == null) {
        break missingId;
      }

      id = R.id.upload_progressbar;
      UploadProgressView uploadProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressbar == null) {
        break missingId;
      }

      id = R.id.upload_text_progress;
      TextView uploadTextProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadTextProgress == null) {
        break missingId;
      }

      // Casts to RelativeLayout, so bind must receive the layout root itself.
      return new ViewUploadProgressBinding((RelativeLayout) rootView, uploadImageProgress,
          uploadProgressbar, uploadTextProgress);
    }
    // getResourceName gives the package:type/entry form of the id, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
