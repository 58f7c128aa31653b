/*
 * Turns the activity_customize_title layout into typed fields: text views for duration, size and
 * an error message, two IrisEditText fields, two buttons, a progress bar and the root. inflate
 * creates the tree with the layout's own root as its result, optionally adds it to a parent, and
 * then calls bind. bind checks each required child in a fixed order and fails fast on the first
 * absent id. The returned object holds final references only, so a new layout instance needs a new
 * bind call.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IrisEditText;

public final class ActivityCustomizeTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView customTitleDuration;

  @NonNull
  public final TextView customTitleErrorMessage;

  /**
   * Declared as IrisEditText, so the view with this id must be an instance of that class, or the
   * lookup throws ClassCastException.
   */
  @NonNull
  public final IrisEditText customTitleLessonCode;

  @NonNull
  public final TextView customTitleSize;

  @NonNull
  public final Button customTittleBtnCancel;

  @NonNull
  public final Button customTittleBtnNext;

  @NonNull
  public final IrisEditText customTittleEdit;

  /**
   * The same object as rootView, set from one cast of the root in bind.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ProgressBar progressbar;

  private ActivityCustomizeTitleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView customTitleDuration, @NonNull TextView customTitleErrorMessage,
      @NonNull IrisEditText customTitleLessonCode, @NonNull TextView customTitleSize,
      @NonNull Button customTittleBtnCancel, @NonNull Button customTittleBtnNext,
      @NonNull IrisEditText customTittleEdit, @NonNull RelativeLayout mainLayout,
      @NonNull ProgressBar progressbar) {
    this.rootView = rootView;
    this.customTitleDuration = customTitleDuration;
    this.customTitleErrorMessage = customTitleErrorMessage;
    this.customTitleLessonCode = customTitleLessonCode;
    this.customTitleSize = customTitleSize;
    this.customTittleBtnCancel = customTittleBtnCancel;
    this.customTittleBtnNext = customTittleBtnNext;
    this.customTittleEdit = customTittleEdit;
    this.mainLayout = mainLayout;
    this.progressbar = progressbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomizeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the inflated root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomizeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout's root view, which is what bind and
    // getRoot expect, not the parent.
    View root = inflater.inflate(R.layout.activity_customize_title, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomizeTitleBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception below.
    int id;
    // Each lookup is paired with an id assignment and a break, so adding a required view means
    // keeping that pattern, or a failure would report the previous id.
    missingId: {
      id = R.id.custom_title_duration;
      TextView customTitleDuration = ViewBindings.findChildViewById(rootView, id);
      if (customTitleDuration == null) {
        break missingId;
      }

      id = R.id.custom_title_error_message;
      TextView customTitleErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (customTitleErrorMessage == null) {
        break missingId;
      }

      id = R.id.custom_title_lesson_code;
      IrisEditText customTitleLessonCode = ViewBindings.findChildViewById(rootView, id);
      if (customTitleLessonCode == null) {
        break missingId;
      }

      id = R.id.custom_title_size;
      TextView customTitleSize = ViewBindings.findChildViewById(rootView, id);
      if (customTitleSize == null) {
        break missingId;
      }

      // The resource names used here must match the layout exactly, including their spelling;
      // renaming one in the layout sends bind to the exception below.
      id = R.id.custom_tittle_btn_cancel;
      Button customTittleBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (customTittleBtnCancel == null) {
        break missingId;
      }

      id = R.id.custom_tittle_btn_next;
      Button customTittleBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (customTittleBtnNext == null) {
        break missingId;
      }

      id = R.id.custom_tittle_edit;
      IrisEditText customTittleEdit = ViewBindings.findChildViewById(rootView, id);
      if (customTittleEdit == null) {
        break missingId;
      }

      // The root is cast, not found by id, because the search covers only views under rootView. A
      // non-RelativeLayout root throws ClassCastException.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.progressbar;
      // R.id.progressbar may be shared with other layouts, but the search stays under this
      // rootView, so it finds only this layout's bar.
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      // Reached only when all seven lookups found their views, so every field is non-null.
      return new ActivityCustomizeTitleBinding((RelativeLayout) rootView, customTitleDuration,
          customTitleErrorMessage, customTitleLessonCode, customTitleSize, customTittleBtnCancel,
          customTittleBtnNext, customTittleEdit, mainLayout, progressbar);
    }
    // id keeps the first failed lookup. For example, if custom_title_size is absent, the message
    // names custom_title_size even if later views are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
