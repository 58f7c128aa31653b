/*
 * Binds a layout whose views are inflated straight into a caller's parent. The parent itself
 * serves as the binding's root, and only one child, a CheckedTextView, is looked up.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class IndicatorButtonBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckedTextView label;

  private IndicatorButtonBinding(@NonNull View rootView, @NonNull CheckedTextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IndicatorButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the NonNull annotation is not enforced at runtime. Without a
    // parent there is no root to inflate into or bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout to parent, so bind searches parent for label
    // rather than a separate new root.
    inflater.inflate(R.layout.indicator_button, parent);
    return bind(parent);
  }

  @NonNull
  public static IndicatorButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.label;
      CheckedTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new IndicatorButtonBinding(rootView, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
