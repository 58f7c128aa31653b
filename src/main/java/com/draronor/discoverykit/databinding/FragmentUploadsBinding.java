/*
 * Binds the uploads list layout: a TextView and a RecyclerView beneath a ConstraintLayout root.
 * inflate creates the tree and passes it to bind, which looks up the title first and the list
 * second. The binding is built only when both exist; otherwise a NullPointerException names the
 * missing id.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;

public final class FragmentUploadsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView uploadsNoTitle;

  @NonNull
  public final RecyclerView uploadsRecycler;

  private FragmentUploadsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView uploadsNoTitle, @NonNull RecyclerView uploadsRecycler) {
    this.rootView = rootView;
    this.uploadsNoTitle = uploadsNoTitle;
    this.uploadsRecycler = uploadsRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUploadsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUploadsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_uploads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUploadsBinding bind(@NonNull View rootView) {
    int id;
    // The label lets each failed lookup jump past the constructor call to the shared error code,
    // and id is assigned before each search so that code reports the right view. Example: a layout
    // lacking only uploads_recycler passes the first check, sets id to uploads_recycler and
    // breaks, so the message names uploads_recycler.
    missingId: {
      id = R.id.uploads_no_title;
      TextView uploadsNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (uploadsNoTitle == null) {
        break missingId;
      }

      id = R.id.uploads_recycler;
      RecyclerView uploadsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (uploadsRecycler == null) {
        break missingId;
      }

      return new FragmentUploadsBinding((ConstraintLayout) rootView, uploadsNoTitle,
          uploadsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
