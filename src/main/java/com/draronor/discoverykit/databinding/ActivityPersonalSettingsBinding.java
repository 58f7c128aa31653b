/*
 * Binds the views of the personal settings layout into typed final fields, so an activity can
 * reach them without repeated lookups. Both inflate overloads lead to bind, which finds each
 * required child by id and builds the object only when every one is found. Otherwise it throws,
 * naming the first id that was missing. The root view is stored twice: as rootView and as
 * mainLayout, both the same RelativeLayout.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IndicatorRadioGroup;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;
import com.draronor.discoverykit.customviews.UserInfoView;

public final class ActivityPersonalSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RadioIndicatorButton personalBtnPersonalDevice;

  @NonNull
  public final RadioIndicatorButton personalBtnSharedDevice;

  @NonNull
  public final TextView personalHint;

  @NonNull
  public final IndicatorRadioGroup personalRadioGroup;

  @NonNull
  public final UserInfoView personalUserInfo;

  @NonNull
  public final ProgressBar progressbar;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private ActivityPersonalSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainLayout, @NonNull RadioIndicatorButton personalBtnPersonalDevice,
      @NonNull RadioIndicatorButton personalBtnSharedDevice, @NonNull TextView personalHint,
      @NonNull IndicatorRadioGroup personalRadioGroup, @NonNull UserInfoView personalUserInfo,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.personalBtnPersonalDevice = personalBtnPersonalDevice;
    this.personalBtnSharedDevice = personalBtnSharedDevice;
    this.personalHint = personalHint;
    this.personalRadioGroup = personalRadioGroup;
    this.personalUserInfo = personalUserInfo;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attaching is done just below. If attachToParent is true,
    // parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_personal_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Any missing view breaks out of this labeled block with id still holding the id just
    // searched. Code after the block runs only in that case, since success returns from inside.
    missingId: {
      // The root itself is the main layout, so a root that is not a RelativeLayout fails this cast
      // before any lookup.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.personal_btn_personal_device;
      RadioIndicatorButton personalBtnPersonalDevice = ViewBindings.findChildViewById(rootView, id);
      if (personalBtnPersonalDevice == null) {
        break missingId;
      }

      id = R.id.personal_btn_shared_device;
      RadioIndicatorButton personalBtnSharedDevice = ViewBindings.findChildViewById(rootView, id);
      if (personalBtnSharedDevice == null) {
        break missingId;
      }

      id = R.id.personal_hint;
      TextView personalHint = ViewBindings.findChildViewById(rootView, id);
      if (personalHint == null) {
        break missingId;
      }

      id = R.id.personal_radio_group;
      IndicatorRadioGroup personalRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (personalRadioGroup == null) {
        break missingId;
      }

      id = R.id.personal_userInfo;
      UserInfoView personalUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (personalUserInfo == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      return new ActivityPersonalSettingsBinding((RelativeLayout) rootView, mainLayout,
          personalBtnPersonalDevice, personalBtnSharedDevice, personalHint, personalRadioGroup,
          personalUserInfo, progressbar);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, so
    // the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
