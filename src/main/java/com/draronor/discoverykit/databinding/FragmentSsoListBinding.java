/*
 * Wraps the views of the fragment_sso_list layout so that callers reach its single ComposeView
 * through a typed field instead of repeated lookups. Either inflate overload builds the view tree
 * and hands it to bind. bind finds the child, casts the root to ConstraintLayout, and fails fast
 * with a NullPointerException that names the missing id.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentSsoListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView pairingCompose;

  private FragmentSsoListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView pairingCompose) {
    this.rootView = rootView;
    this.pairingCompose = pairingCompose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSsoListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSsoListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach as false still lets parent supply layout parameters. Attaching is done
    // separately below, so the returned root is the inflated layout and not the parent.
    View root = inflater.inflate(R.layout.fragment_sso_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSsoListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pairing_compose;
      ComposeView pairingCompose = ViewBindings.findChildViewById(rootView, id);
      if (pairingCompose == null) {
        break missingId;
      }

      return new FragmentSsoListBinding((ConstraintLayout) rootView, pairingCompose);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
