/*
 * Wraps the upload_detail_options_item layout: a LinearLayout root with an icon ImageView and a
 * label TextView. inflate creates the view tree and hands it to bind, which callers can also use
 * directly on an existing tree. bind looks up the icon, then the text, and builds the binding only
 * if both exist. A missing child ends in an exception that names its resource id, so the public
 * fields are never null.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class UploadDetailOptionsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView uploadDetailOptionItemIcon;

  @NonNull
  public final TextView uploadDetailOptionItemText;

  private UploadDetailOptionsItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView uploadDetailOptionItemIcon,
      @NonNull TextView uploadDetailOptionItemText) {
    this.rootView = rootView;
    this.uploadDetailOptionItemIcon = uploadDetailOptionItemIcon;
    this.uploadDetailOptionItemText = uploadDetailOptionItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UploadDetailOptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UploadDetailOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching the view, and parent is used only for
    // layout params. Attaching is left to the attachToParent branch below.
    View root = inflater.inflate(R.layout.upload_detail_options_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UploadDetailOptionsItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This and the next lookup search only descendants of rootView. An id that sits on the root
      // itself would not be found and would count as missing.
      ImageView uploadDetailOptionItemIcon = ViewBindings.findChildViewById(rootView, R.id.upload_detail_option_item_icon);
      if (uploadDetailOptionItemIcon == null) {
        id = R.id.upload_detail_option_item_icon;
        break missingId;
      }
      TextView uploadDetailOptionItemText = ViewBindings.findChildViewById(rootView, R.id.upload_detail_option_item_text);
      if (uploadDetailOptionItemText == null) {
        id = R.id.upload_detail_option_item_text;
        break missingId;
      }
      // Reached only when both lookups succeeded. The layout's root must be a LinearLayout or the
      // cast throws ClassCastException.
      return new UploadDetailOptionsItemBinding((LinearLayout) rootView,
          uploadDetailOptionItemIcon, uploadDetailOptionItemText);
    }
    // The missing view's int id is resolved to its full resource name for the exception message.
    // This lookup can itself throw if the id is not known to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
