/*
 * Holds the view tree of the settings_region_list_item layout: a CheckableLayout root holding a
 * RadioButton and a TextView. inflate creates the tree and hands it to bind, while bind alone
 * wraps a tree that already exists. bind finds both children, in a fixed order, before it builds
 * the binding. A missing child makes bind throw instead of returning a partly filled binding, so
 * the public fields are never null.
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

public final class SettingsRegionListItemBinding implements ViewBinding {
  @NonNull
  private final CheckableLayout rootView;

  @NonNull
  public final RadioButton listRegionSettingsItemRadioButton;

  @NonNull
  public final TextView listRegionSettingsItemText;

  private SettingsRegionListItemBinding(@NonNull CheckableLayout rootView,
      @NonNull RadioButton listRegionSettingsItemRadioButton,
      @NonNull TextView listRegionSettingsItemText) {
    this.rootView = rootView;
    this.listRegionSettingsItemRadioButton = listRegionSettingsItemRadioButton;
    this.listRegionSettingsItemText = listRegionSettingsItemText;
  }

  @Override
  @NonNull
  public CheckableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsRegionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsRegionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size the new root's layout params. It is added to the parent
    // afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_region_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsRegionListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The radio button is checked first, so when both children are missing the error names the
      // radio button id and the text view is never looked up.
      RadioButton listRegionSettingsItemRadioButton = ViewBindings.findChildViewById(rootView, R.id.list_region_settings_item_radio_button);
      if (listRegionSettingsItemRadioButton == null) {
        id = R.id.list_region_settings_item_radio_button;
        break missingId;
      }
      TextView listRegionSettingsItemText = ViewBindings.findChildViewById(rootView, R.id.list_region_settings_item_text);
      if (listRegionSettingsItemText == null) {
        id = R.id.list_region_settings_item_text;
        break missingId;
      }
      // Both children were found by this point. The cast requires the root to be a CheckableLayout
      // and throws ClassCastException otherwise.
      return new SettingsRegionListItemBinding((CheckableLayout) rootView,
          listRegionSettingsItemRadioButton, listRegionSettingsItemText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, which makes the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
