/*
 * Wraps the system_check_aws_item layout: a RelativeLayout root with an image, a
 * HorizontalProgressView and a title text. inflate builds the tree from the layout and delegates
 * to bind; bind can also wrap a tree inflated elsewhere. bind looks up the three children in order
 * and stops at the first one that is absent, so a returned binding always has all three views. The
 * references are final and point into the same tree that getRoot returns.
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
import com.draronor.discoverykit.customviews.HorizontalProgressView;

public final class SystemCheckAwsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView systemCheckItemImg;

  @NonNull
  public final HorizontalProgressView systemCheckItemProgressbar;

  @NonNull
  public final TextView systemCheckItemTitle;

  private SystemCheckAwsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView systemCheckItemImg,
      @NonNull HorizontalProgressView systemCheckItemProgressbar,
      @NonNull TextView systemCheckItemTitle) {
    this.rootView = rootView;
    this.systemCheckItemImg = systemCheckItemImg;
    this.systemCheckItemProgressbar = systemCheckItemProgressbar;
    this.systemCheckItemTitle = systemCheckItemTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemCheckAwsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemCheckAwsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false at this call so that addView below is the only step that attaches
    // the view. With a null parent and attachToParent true, that addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.system_check_aws_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemCheckAwsItemBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block works as a single exit for failure. Each null check stores the id that is
    // missing and breaks out, which skips every later lookup and the constructor. For example, if
    // the progress bar is absent, id becomes R.id.system_check_item_progressbar, the title is
    // never searched for, and control goes straight to the resource-name lookup below.
    missingId: {
      ImageView systemCheckItemImg = ViewBindings.findChildViewById(rootView, R.id.system_check_item_img);
      if (systemCheckItemImg == null) {
        id = R.id.system_check_item_img;
        break missingId;
      }
      HorizontalProgressView systemCheckItemProgressbar = ViewBindings.findChildViewById(rootView, R.id.system_check_item_progressbar);
      if (systemCheckItemProgressbar == null) {
        id = R.id.system_check_item_progressbar;
        break missingId;
      }
      TextView systemCheckItemTitle = ViewBindings.findChildViewById(rootView, R.id.system_check_item_title);
      if (systemCheckItemTitle == null) {
        id = R.id.system_check_item_title;
        break missingId;
      }
      // This is reached only when all three lookups found a view. The root must be a
      // RelativeLayout or the cast throws ClassCastException.
      return new SystemCheckAwsItemBinding((RelativeLayout) rootView, systemCheckItemImg,
          systemCheckItemProgressbar, systemCheckItemTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
