/*
 * Binds a selectable list item whose root is a CheckableLayout holding a RadioButton and a
 * TextView. inflate creates the tree and calls bind, which finds the radio button and then the
 * text, returning a binding only when both exist and otherwise throwing a NullPointerException
 * that names the missing id. getRoot returns the CheckableLayout type, so callers can use its own
 * API without casting.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters.CheckableLayout;

public final class ResolutionItemBinding implements ViewBinding {
  @NonNull
  private final CheckableLayout rootView;

  @NonNull
  public final RadioButton resolutionItemRadioButton;

  @NonNull
  public final TextView resolutionItemText;

  private ResolutionItemBinding(@NonNull CheckableLayout rootView,
      @NonNull RadioButton resolutionItemRadioButton, @NonNull TextView resolutionItemText) {
    this.rootView = rootView;
    this.resolutionItemRadioButton = resolutionItemRadioButton;
    this.resolutionItemText = resolutionItemText;
  }

  @Override
  @NonNull
  public CheckableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResolutionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResolutionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false means the returned view is the CheckableLayout root,
    // which bind then casts. Setting attachToParent requires a non-null parent for the addView
    // call.
    View root = inflater.inflate(R.layout.resolution_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResolutionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.resolution_item_radio_button;
      RadioButton resolutionItemRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (resolutionItemRadioButton == null) {
        break missingId;
      }

      id = R.id.resolution_item_text;
      TextView resolutionItemText = ViewBindings.findChildViewById(rootView, id);
      if (resolutionItemText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CheckableLayout. Any other root type throws
      // ClassCastException here, after both children have been found.
      return new ResolutionItemBinding((CheckableLayout) rootView, resolutionItemRadioButton,
          resolutionItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
