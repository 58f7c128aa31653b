/*
 * Inflates the view_audio_bar layout straight into a parent that the caller supplies, and wraps
 * that parent as the binding's root. It has no child fields, so the binding gives access only to
 * the root. Unlike the other bindings shown, inflate needs a non-null parent and offers no way to
 * inflate the view detached.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.draronor.discoverykit.R;

public final class ViewAudioBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ViewAudioBarBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAudioBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check fails fast with the argument name in the message. The @NonNull annotation
    // alone does not stop a null argument at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent, so parent itself, not the
    // inflated view, becomes the binding's root.
    inflater.inflate(R.layout.view_audio_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewAudioBarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewAudioBarBinding(rootView);
  }
}
