/*
 * Wraps the view_orientation layout, whose root is a LinearLayout, and gives typed access to its
 * single TextView child. Both inflate overloads end in bind, which looks the child up by id and
 * then builds the binding through the private constructor. If the child is missing, bind throws a
 * NullPointerException naming the missing resource.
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

public final class ViewOrientationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orientationViewText;

  private ViewOrientationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView orientationViewText) {
    this.rootView = rootView;
    this.orientationViewText = orientationViewText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOrientationBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's XML layout params are not applied, because the inflater
    // has no parent to generate them from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOrientationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attachToRoot true it would return the
    // parent rather than the layout root, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.view_orientation, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOrientationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.orientation_view_text;
      TextView orientationViewText = ViewBindings.findChildViewById(rootView, id);
      if (orientationViewText == null) {
        break missingId;
      }

      // The cast assumes rootView is the layout's own LinearLayout root; passing any other view
      // type throws ClassCastException.
      return new ViewOrientationBinding((LinearLayout) rootView, orientationViewText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
