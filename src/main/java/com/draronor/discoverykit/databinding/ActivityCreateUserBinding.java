/*
 * Turns the activity_create_user layout, a coordinator root with two buttons, a username field, a
 * password field, its input layout and a progress bar, into one object. inflate creates the views
 * without attaching them, adds them to the parent only on request, and then calls bind. bind looks
 * up the children in a fixed order and stops at the first id it cannot find. A returned binding
 * has all fields set; otherwise a NullPointerException names the missing resource.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draronor.discoverykit.R;

public final class ActivityCreateUserBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button createUserBtnCancel;

  @NonNull
  public final Button createUserBtnLogin;

  /**
   * Typed as the Material TextInputEditText, so the view with this id in the layout must be that
   * class or a subclass.
   */
  @NonNull
  public final TextInputEditText createUserPassword;

  @NonNull
  public final EditText createUserUsername;

  @NonNull
  public final TextInputLayout etPasswordLayout;

  /**
   * Refers to the same object as rootView; both come from one cast of the root in bind.
   */
  @NonNull
  public final CoordinatorLayout myCoordinatorLayout;

  @NonNull
  public final ProgressBar progressbar;

  private ActivityCreateUserBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Button createUserBtnCancel, @NonNull Button createUserBtnLogin,
      @NonNull TextInputEditText createUserPassword, @NonNull EditText createUserUsername,
      @NonNull TextInputLayout etPasswordLayout,
      @NonNull CoordinatorLayout myCoordinatorLayout, @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.createUserBtnCancel = createUserBtnCancel;
    this.createUserBtnLogin = createUserBtnLogin;
    this.createUserPassword = createUserPassword;
    this.createUserUsername = createUserUsername;
    this.etPasswordLayout = etPasswordLayout;
    this.myCoordinatorLayout = myCoordinatorLayout;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than parent; the parent
    // only lends layout params here.
    View root = inflater.inflate(R.layout.activity_create_user, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateUserBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // Lookups run top to bottom and break at the first failure, so later ids are never checked
    // once an earlier one is missing.
    missingId: {
      id = R.id.create_user_btn_cancel;
      Button createUserBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (createUserBtnCancel == null) {
        break missingId;
      }

      id = R.id.create_user_btn_login;
      Button createUserBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (createUserBtnLogin == null) {
        break missingId;
      }

      id = R.id.create_user_password;
      TextInputEditText createUserPassword = ViewBindings.findChildViewById(rootView, id);
      if (createUserPassword == null) {
        break missingId;
      }

      id = R.id.create_user_username;
      EditText createUserUsername = ViewBindings.findChildViewById(rootView, id);
      if (createUserUsername == null) {
        break missingId;
      }

      // This id uses a different naming style from the create_user ids, and the layout must keep
      // exactly this resource name for the lookup to succeed.
      id = R.id.etPasswordLayout;
      TextInputLayout etPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (etPasswordLayout == null) {
        break missingId;
      }

      // The root itself is never found through findChildViewById. A root of any type other than
      // CoordinatorLayout throws ClassCastException.
      CoordinatorLayout myCoordinatorLayout = (CoordinatorLayout) rootView;

      // The lookup searches only under this rootView, so another layout that uses R.id.progressbar
      // cannot satisfy or disturb it.
      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      return new ActivityCreateUserBinding((CoordinatorLayout) rootView, createUserBtnCancel,
          createUserBtnLogin, createUserPassword, createUserUsername, etPasswordLayout,
          myCoordinatorLayout, progressbar);
    }
    // For example, with create_user_username missing, id holds R.id.create_user_username, and
    // getResourceName turns it into the readable package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
