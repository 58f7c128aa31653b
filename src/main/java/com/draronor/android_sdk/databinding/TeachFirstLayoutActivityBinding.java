/*
 * Gives typed access to the teach_first_layout_activity layout: inflate reads the layout and hands
 * the new root to bind, which casts it to WebView and stores that one view twice, as the root and
 * as webview.
 */
package com.draronor.android_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draronor.discoverykit.R;

/**
 * Binding for the teach_first_layout_activity layout, whose root view is itself the WebView.
 */
public final class TeachFirstLayoutActivityBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  /**
   * Always the same instance as getRoot().
   */
  @NonNull
  public final WebView webview;

  private TeachFirstLayoutActivityBinding(@NonNull WebView rootView, @NonNull WebView webview) {
    this.rootView = rootView;
    this.webview = webview;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static TeachFirstLayoutActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeachFirstLayoutActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still takes the layout params from parent, and the view
    // is added only when asked; asking to attach with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.teach_first_layout_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeachFirstLayoutActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the view is not a WebView, such as the root of
    // another layout.
    WebView webview = (WebView) rootView;

    return new TeachFirstLayoutActivityBinding((WebView) rootView, webview);
  }
}
