/*
 * Binds the layout used by a horizontal progress view: a ProgressBar, an ImageView and a TextView
 * under a RelativeLayout root. inflate creates the tree and hands it to bind, which checks the
 * three children in the order bar, icon, text. The binding is built only when all three are
 * present. A missing child yields a NullPointerException with its resource name, and a root that
 * is not a RelativeLayout yields a ClassCastException at the cast.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class HorizontalProgressViewLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar horizontalProgressBar;

  @NonNull
  public final ImageView horizontalProgressIcon;

  @NonNull
  public final TextView horizontalProgressText;

  private HorizontalProgressViewLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar horizontalProgressBar, @NonNull ImageView horizontalProgressIcon,
      @NonNull TextView horizontalProgressText) {
    this.rootView = rootView;
    this.horizontalProgressBar = horizontalProgressBar;
    this.horizontalProgressIcon = horizontalProgressIcon;
    this.horizontalProgressText = horizontalProgressText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalProgressViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalProgressViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the call returns the inflated root rather than parent. A true
    // attachToParent then adds it to parent by hand, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.horizontal_progress_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalProgressViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Only the first missing child is reported. If both the icon and the text are absent, the
    // break after the icon lookup leaves id at horizontal_progress_icon, and the text is never
    // searched.
    missingId: {
      id = R.id.horizontal_progress_bar;
      ProgressBar horizontalProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (horizontalProgressBar == null) {
        break missingId;
      }

      id = R.id.horizontal_progress_icon;
      ImageView horizontalProgressIcon = ViewBindings.findChildViewById(rootView, id);
      if (horizontalProgressIcon == null) {
        break missingId;
      }

      id = R.id.horizontal_progress_text;
      TextView horizontalProgressText = ViewBindings.findChildViewById(rootView, id);
      if (horizontalProgressText == null) {
        break missingId;
      }

      return new HorizontalProgressViewLayoutBinding((RelativeLayout) rootView,
          horizontalProgressBar, horizontalProgressIcon, horizontalProgressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
