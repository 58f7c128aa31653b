/*
 * Holds the view tree inflated from the settings_recording_list_item layout, with a LinearLayout
 * root and one required TextView. Callers get an instance in one of two ways: inflate builds the
 * tree and passes it to bind, or they call bind directly on a tree that already exists. bind looks
 * the text view up once and keeps the reference, so later code reads a field instead of searching
 * the tree again. The instance does not change after construction.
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

public final class SettingsRecordingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listRecordingSettingsItemText;

  private SettingsRecordingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listRecordingSettingsItemText) {
    this.rootView = rootView;
    this.listRecordingSettingsItemText = listRecordingSettingsItemText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsRecordingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsRecordingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit that parent, and false keeps
    // the view detached so attaching depends only on attachToParent. A null parent with
    // attachToParent set to true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.settings_recording_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsRecordingListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup searches only the root's descendants, not the root itself, and returns null
      // when no view carries the id.
      TextView listRecordingSettingsItemText = ViewBindings.findChildViewById(rootView, R.id.list_recording_settings_item_text);
      if (listRecordingSettingsItemText == null) {
        id = R.id.list_recording_settings_item_text;
        break missingId;
      }
      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new SettingsRecordingListItemBinding((LinearLayout) rootView,
          listRecordingSettingsItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
