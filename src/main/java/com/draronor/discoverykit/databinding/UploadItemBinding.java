/*
 * Wraps the upload_item layout: a ConstraintLayout root holding an arrow image, a CircleImageView
 * avatar, a HorizontalProgressView and three TextViews for status, title and username. inflate
 * builds the tree from the layout and passes it to bind; bind can also wrap an existing tree. bind
 * resolves the six children in a fixed order and builds the binding only after all of them are
 * found. A child that is absent stops bind with an exception naming its id, so callers never get a
 * binding with a null field. The fields are final and keep pointing at the same tree for the
 * binding's life.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.CircleImageView;
import com.draronor.discoverykit.customviews.HorizontalProgressView;

public final class UploadItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView horizontalProgressArrow;

  @NonNull
  public final CircleImageView uploadItemAvatar;

  @NonNull
  public final HorizontalProgressView uploadItemProgressbar;

  @NonNull
  public final TextView uploadItemStatus;

  @NonNull
  public final TextView uploadItemTitle;

  @NonNull
  public final TextView uploadItemUsername;

  private UploadItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView horizontalProgressArrow, @NonNull CircleImageView uploadItemAvatar,
      @NonNull HorizontalProgressView uploadItemProgressbar, @NonNull TextView uploadItemStatus,
      @NonNull TextView uploadItemTitle, @NonNull TextView uploadItemUsername) {
    this.rootView = rootView;
    this.horizontalProgressArrow = horizontalProgressArrow;
    this.uploadItemAvatar = uploadItemAvatar;
    this.uploadItemProgressbar = uploadItemProgressbar;
    this.uploadItemStatus = uploadItemStatus;
    this.uploadItemTitle = uploadItemTitle;
    this.uploadItemUsername = uploadItemUsername;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent lets the inflater build layout params that fit it without attaching the view.
    // Attaching is done explicitly by addView only when attachToParent is true.
    View root = inflater.inflate(R.layout.upload_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in this order: arrow, avatar, progress bar, status, title, username. The
      // first one that is missing decides the error, and none of the lookups after it run.
      ImageView horizontalProgressArrow = ViewBindings.findChildViewById(rootView, R.id.horizontal_progress_arrow);
      if (horizontalProgressArrow == null) {
        id = R.id.horizontal_progress_arrow;
        break missingId;
      }
      CircleImageView uploadItemAvatar = ViewBindings.findChildViewById(rootView, R.id.upload_item_avatar);
      if (uploadItemAvatar == null) {
        id = R.id.upload_item_avatar;
        break missingId;
      }
      // For example, if only the progress bar is missing, id becomes R.id.upload_item_progressbar.
      // The break then skips the status, title and username lookups and jumps to the exception.
      HorizontalProgressView uploadItemProgressbar = ViewBindings.findChildViewById(rootView, R.id.upload_item_progressbar);
      if (uploadItemProgressbar == null) {
        id = R.id.upload_item_progressbar;
        break missingId;
      }
      TextView uploadItemStatus = ViewBindings.findChildViewById(rootView, R.id.upload_item_status);
      if (uploadItemStatus == null) {
        id = R.id.upload_item_status;
        break missingId;
      }
      TextView uploadItemTitle = ViewBindings.findChildViewById(rootView, R.id.upload_item_title);
      if (uploadItemTitle == null) {
        id = R.id.upload_item_title;
        break missingId;
      }
      TextView uploadItemUsername = ViewBindings.findChildViewById(rootView, R.id.upload_item_username);
      if (uploadItemUsername == null) {
        id = R.id.upload_item_username;
        break missingId;
      }
      // All six children are known to be non-null here. The root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new UploadItemBinding((ConstraintLayout) rootView, horizontalProgressArrow,
          uploadItemAvatar, uploadItemProgressbar, uploadItemStatus, uploadItemTitle,
          uploadItemUsername);
    }
    // The missing id is resolved to its full resource name and placed in the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
