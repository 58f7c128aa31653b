/*
 * Wraps the view_audio_bar_item layout, whose root is a CardView. inflate builds the tree and
 * passes it to bind, and bind also accepts an existing view. bind does no child lookups, so it can
 * fail only on a null argument or on a root that is not a CardView.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.draronor.discoverykit.R;

public final class ViewAudioBarItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView audioVisualizerCard;

  private ViewAudioBarItemBinding(@NonNull CardView rootView,
      @NonNull CardView audioVisualizerCard) {
    this.rootView = rootView;
    this.audioVisualizerCard = audioVisualizerCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAudioBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_audio_bar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAudioBarItemBinding bind(@NonNull View rootView) {
    // This check gives a NullPointerException with a named argument. There is no missing-id path,
    // because no child is searched for.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // audioVisualizerCard is the root itself, cast rather than looked up, because the lookup
    // helper searches only below the root. A root of another type throws ClassCastException.
    CardView audioVisualizerCard = (CardView) rootView;

    // rootView and audioVisualizerCard are the same object, so getRoot() and the field return one
    // view.
    return new ViewAudioBarItemBinding((CardView) rootView, audioVisualizerCard);
  }
}
