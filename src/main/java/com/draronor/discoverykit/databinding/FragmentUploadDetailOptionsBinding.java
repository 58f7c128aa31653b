/*
 * Binds the upload detail options layout, which needs one RecyclerView under a ConstraintLayout
 * root. inflate builds the tree and calls bind. bind looks the list up by id and either returns
 * the binding or throws a NullPointerException carrying the missing resource name.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentUploadDetailOptionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView uploadOptionsDetailRecycler;

  private FragmentUploadDetailOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView uploadOptionsDetailRecycler) {
    this.rootView = rootView;
    this.uploadOptionsDetailRecycler = uploadOptionsDetailRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, parent only supplies layout parameters. The returned view is the
    // inflated root, which bind then requires to be a ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_upload_detail_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadDetailOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.upload_options_detail_recycler;
      RecyclerView uploadOptionsDetailRecycler = ViewBindings.findChildViewById(rootView, id);
      if (uploadOptionsDetailRecycler == null) {
        break missingId;
      }

      return new FragmentUploadDetailOptionsBinding((ConstraintLayout) rootView,
          uploadOptionsDetailRecycler);
    }
    // Reached only through the break above, so id here is always upload_options_detail_recycler,
    // the one view this layout checks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
