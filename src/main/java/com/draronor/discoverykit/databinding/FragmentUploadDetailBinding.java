/*
 * Binds the upload detail layout: a toolbar, a row of buttons, a progress text and bar, and a
 * RecyclerView, each exposed as a final field. inflate creates the tree and calls bind, which
 * looks the views up one by one in a fixed order. The binding is constructed only when all nine
 * are found. The toolbar is not stored as a raw view; it is passed to ToolbarBinding.bind, so
 * callers reach it through that nested binding.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.HorizontalProgressView;

public final class FragmentUploadDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding built in bind from the view with id toolbar.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final LinearLayout uploadDetailButtonsLayout;

  @NonNull
  public final Button uploadDetailLessonCode;

  @NonNull
  public final Button uploadDetailOptions;

  @NonNull
  public final TextView uploadDetailProgress;

  @NonNull
  public final HorizontalProgressView uploadDetailProgressBar;

  @NonNull
  public final RecyclerView uploadDetailRecyclerItems;

  @NonNull
  public final Button uploadDetailRetry;

  @NonNull
  public final Button uploadDetailReview;

  private FragmentUploadDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull LinearLayout uploadDetailButtonsLayout,
      @NonNull Button uploadDetailLessonCode, @NonNull Button uploadDetailOptions,
      @NonNull TextView uploadDetailProgress,
      @NonNull HorizontalProgressView uploadDetailProgressBar,
      @NonNull RecyclerView uploadDetailRecyclerItems, @NonNull Button uploadDetailRetry,
      @NonNull Button uploadDetailReview) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.uploadDetailButtonsLayout = uploadDetailButtonsLayout;
    this.uploadDetailLessonCode = uploadDetailLessonCode;
    this.uploadDetailOptions = uploadDetailOptions;
    this.uploadDetailProgress = uploadDetailProgress;
    this.uploadDetailProgressBar = uploadDetailProgressBar;
    this.uploadDetailRecyclerItems = uploadDetailRecyclerItems;
    this.uploadDetailRetry = uploadDetailRetry;
    this.uploadDetailReview = uploadDetailReview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout parameters from parent while
    // returning the inflated root itself. Adding it by hand afterwards requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_upload_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadDetailBinding bind(@NonNull View rootView) {
    // Records the id being looked up. After a break it still holds the id that failed, so the
    // error names the first missing view in the order below.
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested binding is created from the found view here, so the toolbar field is of type
      // ToolbarBinding and never the raw view.
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.uploadDetailButtonsLayout;
      LinearLayout uploadDetailButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailButtonsLayout == null) {
        break missingId;
      }

      id = R.id.uploadDetailLessonCode;
      Button uploadDetailLessonCode = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailLessonCode == null) {
        break missingId;
      }

      id = R.id.uploadDetailOptions;
      Button uploadDetailOptions = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailOptions == null) {
        break missingId;
      }

      id = R.id.uploadDetailProgress;
      TextView uploadDetailProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailProgress == null) {
        break missingId;
      }

      id = R.id.uploadDetailProgressBar;
      HorizontalProgressView uploadDetailProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailProgressBar == null) {
        break missingId;
      }

      id = R.id.uploadDetailRecyclerItems;
      RecyclerView uploadDetailRecyclerItems = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailRecyclerItems == null) {
        break missingId;
      }

      id = R.id.uploadDetailRetry;
      Button uploadDetailRetry = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailRetry == null) {
        break missingId;
      }

      id = R.id.uploadDetailReview;
      Button uploadDetailReview = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailReview == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout. A root of another type makes
      // this throw ClassCastException instead of the NullPointerException below.
      return new FragmentUploadDetailBinding((ConstraintLayout) rootView, binding_toolbar,
          uploadDetailButtonsLayout, uploadDetailLessonCode, uploadDetailOptions,
          uploadDetailProgress, uploadDetailProgressBar, uploadDetailRecyclerItems,
          uploadDetailRetry, uploadDetailReview);
    }
    // Example: if uploadDetailRetry is absent, id equals R.id.uploadDetailRetry. getResourceName
    // turns it into its full package:id/entry name, and the message reads "Missing required view
    // with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
