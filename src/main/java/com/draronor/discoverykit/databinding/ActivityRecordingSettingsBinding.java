/*
 * Gives typed access to the views of the activity_recording_settings layout, with a check that
 * each one exists. A caller either inflates the layout through one of the inflate overloads, which
 * both end in bind, or passes an already inflated hierarchy to bind directly. bind looks up every
 * required child by its id. It stops at the first one that is absent and throws a
 * NullPointerException naming it; otherwise it hands all references to the private constructor.
 * The resulting object holds only final references, so each view is resolved once and then read
 * through public fields or getRoot.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.customviews.IndicatorRadioGroup;
import com.draronor.discoverykit.customviews.RadioIndicatorButton;

/**
 * Holds one final reference per required view plus the root. Instances come only from bind,
 * because the constructor is private.
 */
public final class ActivityRecordingSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is typed RelativeLayout because bind casts the
   * inflated root to that class, so a layout whose top element is another view type fails there
   * with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Read from R.id.recording_drop_gain_per_sample_text. Like every public field here, it is final
   * and non-null once construction succeeds, so callers need no null checks before using it.
   */
  @NonNull
  public final TextView recordingDropGainPerSampleText;

  @NonNull
  public final TextView recordingDropGainText;

  @NonNull
  public final TextView recordingGainText;

  @NonNull
  public final RelativeLayout recordingSettingsAnonLayout;

  /**
   * bind infers the SeekBar type for this lookup from the local variable it assigns. If the layout
   * puts a different widget class under this id, that assignment throws ClassCastException rather
   * than the missing-view NullPointerException.
   */
  @NonNull
  public final SeekBar recordingSettingsDropGainPerSample;

  /**
   * Looked up from R.id.recording_settings_drop_gain_threshold, immediately after the per-sample
   * bar, so when both are absent the per-sample id is the one reported.
   */
  @NonNull
  public final SeekBar recordingSettingsDropGainThreshold;

  @NonNull
  public final TextView recordingSettingsDualText;

  @NonNull
  public final RelativeLayout recordingSettingsDualmicLayout;

  @NonNull
  public final RelativeLayout recordingSettingsFrontLayout;

  /**
   * Read from R.id.recording_settings_gain_bar; bind guarantees only that it exists and is a
   * SeekBar, not any range or progress value.
   */
  @NonNull
  public final SeekBar recordingSettingsGainBar;

  @NonNull
  public final RelativeLayout recordingSettingsMicpromptLayout;

  /**
   * Typed as the platform Switch, so the element under recording_settings_noise_supression must be
   * a Switch or a subclass of it for bind to succeed.
   */
  @NonNull
  public final Switch recordingSettingsNoiseSupression;

  @NonNull
  public final RelativeLayout recordingSettingsOnlyAudioLayout;

  @NonNull
  public final RelativeLayout recordingSettingsPreviewLayout;

  /**
   * Unlike the other row containers, which are RelativeLayouts, this one must be a LinearLayout in
   * the layout, or the typed lookup in bind fails.
   */
  @NonNull
  public final LinearLayout recordingSettingsQualityItem;

  @NonNull
  public final TextView recordingSettingsQualityItemText;

  /**
   * The IndicatorRadioGroup and RadioIndicatorButton fields use types from the app's customviews
   * package. bind checks only that each id exists and has a compatible class, not how the buttons
   * relate to the groups.
   */
  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupAnon;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupAnonOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupAnonOn;

  /**
   * Looked up by its own id, recording_settings_radio_group_back, separately from
   * recording_settings_radio_group_front_camera; bind does not check whether it sits inside that
   * group.
   */
  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupBack;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupDualmic;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupDualmicOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupDualmicOn;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupFront;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupMicprompt;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupMicpromptOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupMicpromptOn;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupOnlyAudio;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOn;

  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupPreview;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupPreviewOff;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupPreviewOn;

  /**
   * This group's buttons are bound under ids ending in screen_fade_none and screen_fade_on, while
   * the other groups' buttons end in off and on.
   */
  @NonNull
  public final IndicatorRadioGroup recordingSettingsRadioGroupScreenFade;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone;

  @NonNull
  public final RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn;

  /**
   * Despite the plural id name, this is a single TextView found under
   * recording_settings_video_resolutions.
   */
  @NonNull
  public final TextView recordingSettingsVideoResolutions;

  /**
   * Bound from R.id.scrollView1; the field name follows that id as written.
   */
  @NonNull
  public final ScrollView scrollView1;

  /**
   * Looked up from R.id.upload_detail_option_arrow_item_icon, whose name does not share the
   * recording_settings prefix. It must still exist in this layout, or bind throws.
   */
  @NonNull
  public final ImageView uploadDetailOptionArrowItemIcon;

  /**
   * Stores references only and performs no checks itself. The non-null guarantee on every field
   * rests on bind, its single caller, having verified each argument first.
   */
  private ActivityRecordingSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView recordingDropGainPerSampleText, @NonNull TextView recordingDropGainText,
      @NonNull TextView recordingGainText, @NonNull RelativeLayout recordingSettingsAnonLayout,
      @NonNull SeekBar recordingSettingsDropGainPerSample,
      @NonNull SeekBar recordingSettingsDropGainThreshold,
      @NonNull TextView recordingSettingsDualText,
      @NonNull RelativeLayout recordingSettingsDualmicLayout,
      @NonNull RelativeLayout recordingSettingsFrontLayout,
      @NonNull SeekBar recordingSettingsGainBar,
      @NonNull RelativeLayout recordingSettingsMicpromptLayout,
      @NonNull Switch recordingSettingsNoiseSupression,
      @NonNull RelativeLayout recordingSettingsOnlyAudioLayout,
      @NonNull RelativeLayout recordingSettingsPreviewLayout,
      @NonNull LinearLayout recordingSettingsQualityItem,
      @NonNull TextView recordingSettingsQualityItemText,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupAnon,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupAnonOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupAnonOn,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupBack,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupDualmic,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupDualmicOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupDualmicOn,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupFront,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupMicprompt,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupMicpromptOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupMicpromptOn,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupOnlyAudio,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOn,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupPreview,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupPreviewOff,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupPreviewOn,
      @NonNull IndicatorRadioGroup recordingSettingsRadioGroupScreenFade,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone,
      @NonNull RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn,
      @NonNull TextView recordingSettingsVideoResolutions, @NonNull ScrollView scrollView1,
      @NonNull ImageView uploadDetailOptionArrowItemIcon) {
    // Each final field is assigned exactly once, here, in the same order as the declarations.
    this.rootView = rootView;
    this.recordingDropGainPerSampleText = recordingDropGainPerSampleText;
    this.recordingDropGainText = recordingDropGainText;
    this.recordingGainText = recordingGainText;
    this.recordingSettingsAnonLayout = recordingSettingsAnonLayout;
    this.recordingSettingsDropGainPerSample = recordingSettingsDropGainPerSample;
    this.recordingSettingsDropGainThreshold = recordingSettingsDropGainThreshold;
    this.recordingSettingsDualText = recordingSettingsDualText;
    this.recordingSettingsDualmicLayout = recordingSettingsDualmicLayout;
    this.recordingSettingsFrontLayout = recordingSettingsFrontLayout;
    this.recordingSettingsGainBar = recordingSettingsGainBar;
    this.recordingSettingsMicpromptLayout = recordingSettingsMicpromptLayout;
    this.recordingSettingsNoiseSupression = recordingSettingsNoiseSupression;
    this.recordingSettingsOnlyAudioLayout = recordingSettingsOnlyAudioLayout;
    this.recordingSettingsPreviewLayout = recordingSettingsPreviewLayout;
    this.recordingSettingsQualityItem = recordingSettingsQualityItem;
    this.recordingSettingsQualityItemText = recordingSettingsQualityItemText;
    this.recordingSettingsRadioGroupAnon = recordingSettingsRadioGroupAnon;
    this.recordingSettingsRadioGroupAnonOff = recordingSettingsRadioGroupAnonOff;
    this.recordingSettingsRadioGroupAnonOn = recordingSettingsRadioGroupAnonOn;
    this.recordingSettingsRadioGroupBack = recordingSettingsRadioGroupBack;
    this.recordingSettingsRadioGroupDualmic = recordingSettingsRadioGroupDualmic;
    this.recordingSettingsRadioGroupDualmicOff = recordingSettingsRadioGroupDualmicOff;
    this.recordingSettingsRadioGroupDualmicOn = recordingSettingsRadioGroupDualmicOn;
    this.recordingSettingsRadioGroupFront = recordingSettingsRadioGroupFront;
    this.recordingSettingsRadioGroupFrontCamera = recordingSettingsRadioGroupFrontCamera;
    this.recordingSettingsRadioGroupMicprompt = recordingSettingsRadioGroupMicprompt;
    this.recordingSettingsRadioGroupMicpromptOff = recordingSettingsRadioGroupMicpromptOff;
    this.recordingSettingsRadioGroupMicpromptOn = recordingSettingsRadioGroupMicpromptOn;
    this.recordingSettingsRadioGroupOnlyAudio = recordingSettingsRadioGroupOnlyAudio;
    this.recordingSettingsRadioGroupOnlyAudioOff = recordingSettingsRadioGroupOnlyAudioOff;
    this.recordingSettingsRadioGroupOnlyAudioOn = recordingSettingsRadioGroupOnlyAudioOn;
    this.recordingSettingsRadioGroupPreview = recordingSettingsRadioGroupPreview;
    this.recordingSettingsRadioGroupPreviewOff = recordingSettingsRadioGroupPreviewOff;
    this.recordingSettingsRadioGroupPreviewOn = recordingSettingsRadioGroupPreviewOn;
    this.recordingSettingsRadioGroupScreenFade = recordingSettingsRadioGroupScreenFade;
    this.recordingSettingsRadioGroupScreenFadeNone = recordingSettingsRadioGroupScreenFadeNone;
    this.recordingSettingsRadioGroupScreenFadeOn = recordingSettingsRadioGroupScreenFadeOn;
    this.recordingSettingsVideoResolutions = recordingSettingsVideoResolutions;
    this.scrollView1 = scrollView1;
    this.uploadDetailOptionArrowItemIcon = uploadDetailOptionArrowItemIcon;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind. On the inflate path this is the
   * layout's own top view, never the parent it may have been added to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root is left unattached. With a null parent, LayoutInflater has no ViewGroup to build
   * layout params from, so the root's layout_ attributes are not applied.
   */
  @NonNull
  public static ActivityRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, the only combination that can never
    // reach the addView call on a null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // parent. parent still supplies the LayoutParams for the root, and attaching is done by hand
    // below so the returned view stays the one bind expects.
    View root = inflater.inflate(R.layout.activity_recording_settings, parent, false);
    // If attachToParent is true and parent is null, addView is called on null and throws
    // NullPointerException. Callers must supply a parent whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after addView, so if a required view is missing, the exception is thrown
    // with root already attached to parent.
    return bind(root);
  }

  /**
   * Accepts any inflated hierarchy of this layout, including one inflated elsewhere. Every lookup
   * must succeed before anything is constructed, and they run in a fixed order.
   */
  @NonNull
  public static ActivityRecordingSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported after the block.
    int id;
    // The labeled block lets each failed lookup jump past the constructor call straight to the
    // error path. Control cannot fall off the end of the block, because the block finishes with a
    // return.
    missingId: {
      // id is assigned before each lookup so that, at any break, it still holds the id that just
      // failed. The order decides which view is reported when several are absent: if both
      // recording_gain_text and scrollView1 are missing, the recording_gain_text check runs first
      // and is the one named.
      id = R.id.recording_drop_gain_per_sample_text;
      // findChildViewById searches beneath rootView for the id and gives null when nothing there
      // carries it; that null is what triggers the break.
      TextView recordingDropGainPerSampleText = ViewBindings.findChildViewById(rootView, id);
      if (recordingDropGainPerSampleText == null) {
        break missingId;
      }

      id = R.id.recording_drop_gain_text;
      TextView recordingDropGainText = ViewBindings.findChildViewById(rootView, id);
      if (recordingDropGainText == null) {
        break missingId;
      }

      id = R.id.recording_gain_text;
      TextView recordingGainText = ViewBindings.findChildViewById(rootView, id);
      if (recordingGainText == null) {
        break missingId;
      }

      id = R.id.recording_settings_anon_layout;
      RelativeLayout recordingSettingsAnonLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsAnonLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_drop_gain_per_sample;
      SeekBar recordingSettingsDropGainPerSample = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDropGainPerSample == null) {
        break missingId;
      }

      id = R.id.recording_settings_drop_gain_threshold;
      SeekBar recordingSettingsDropGainThreshold = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDropGainThreshold == null) {
        break missingId;
      }

      id = R.id.recording_settings_dual_text;
      TextView recordingSettingsDualText = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDualText == null) {
        break missingId;
      }

      id = R.id.recording_settings_dualmic_layout;
      RelativeLayout recordingSettingsDualmicLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsDualmicLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_front_layout;
      RelativeLayout recordingSettingsFrontLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsFrontLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_gain_bar;
      SeekBar recordingSettingsGainBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsGainBar == null) {
        break missingId;
      }

      id = R.id.recording_settings_micprompt_layout;
      RelativeLayout recordingSettingsMicpromptLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsMicpromptLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_noise_supression;
      Switch recordingSettingsNoiseSupression = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsNoiseSupression == null) {
        break missingId;
      }

      id = R.id.recording_settings_only_audio_layout;
      RelativeLayout recordingSettingsOnlyAudioLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsOnlyAudioLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_preview_layout;
      RelativeLayout recordingSettingsPreviewLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsPreviewLayout == null) {
        break missingId;
      }

      id = R.id.recording_settings_quality_item;
      LinearLayout recordingSettingsQualityItem = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsQualityItem == null) {
        break missingId;
      }

      id = R.id.recording_settings_quality_item_text;
      TextView recordingSettingsQualityItemText = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsQualityItemText == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon;
      IndicatorRadioGroup recordingSettingsRadioGroupAnon = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnon == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon_off;
      RadioIndicatorButton recordingSettingsRadioGroupAnonOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnonOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_anon_on;
      RadioIndicatorButton recordingSettingsRadioGroupAnonOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupAnonOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_back;
      RadioIndicatorButton recordingSettingsRadioGroupBack = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupBack == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_dualmic;
      IndicatorRadioGroup recordingSettingsRadioGroupDualmic = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupDualmic == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_dualmic_off;
      RadioIndicatorButton recordingSettingsRadioGroupDualmicOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupDualmicOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_dualmic_on;
      RadioIndicatorButton recordingSettingsRadioGroupDualmicOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupDualmicOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_front;
      RadioIndicatorButton recordingSettingsRadioGroupFront = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupFront == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_front_camera;
      IndicatorRadioGroup recordingSettingsRadioGroupFrontCamera = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupFrontCamera == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_micprompt;
      IndicatorRadioGroup recordingSettingsRadioGroupMicprompt = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupMicprompt == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_micprompt_off;
      RadioIndicatorButton recordingSettingsRadioGroupMicpromptOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupMicpromptOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_micprompt_on;
      RadioIndicatorButton recordingSettingsRadioGroupMicpromptOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupMicpromptOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_only_audio;
      IndicatorRadioGroup recordingSettingsRadioGroupOnlyAudio = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupOnlyAudio == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_only_audio_off;
      RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupOnlyAudioOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_only_audio_on;
      RadioIndicatorButton recordingSettingsRadioGroupOnlyAudioOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupOnlyAudioOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_preview;
      IndicatorRadioGroup recordingSettingsRadioGroupPreview = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupPreview == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_preview_off;
      RadioIndicatorButton recordingSettingsRadioGroupPreviewOff = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupPreviewOff == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_preview_on;
      RadioIndicatorButton recordingSettingsRadioGroupPreviewOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupPreviewOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade;
      IndicatorRadioGroup recordingSettingsRadioGroupScreenFade = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFade == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade_none;
      RadioIndicatorButton recordingSettingsRadioGroupScreenFadeNone = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFadeNone == null) {
        break missingId;
      }

      id = R.id.recording_settings_radio_group_screen_fade_on;
      RadioIndicatorButton recordingSettingsRadioGroupScreenFadeOn = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsRadioGroupScreenFadeOn == null) {
        break missingId;
      }

      id = R.id.recording_settings_video_resolutions;
      TextView recordingSettingsVideoResolutions = ViewBindings.findChildViewById(rootView, id);
      if (recordingSettingsVideoResolutions == null) {
        break missingId;
      }

      id = R.id.scrollView1;
      ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView1 == null) {
        break missingId;
      }

      id = R.id.upload_detail_option_arrow_item_icon;
      ImageView uploadDetailOptionArrowItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (uploadDetailOptionArrowItemIcon == null) {
        break missingId;
      }

      // Reached only after all 40 lookups have returned non-null. The cast assumes the layout's
      // top element is a RelativeLayout; any other root class throws ClassCastException here, even
      // though every lookup succeeded.
      return new ActivityRecordingSettingsBinding((RelativeLayout) rootView,
          recordingDropGainPerSampleText, recordingDropGainText, recordingGainText,
          recordingSettingsAnonLayout, recordingSettingsDropGainPerSample,
          recordingSettingsDropGainThreshold, recordingSettingsDualText,
          recordingSettingsDualmicLayout, recordingSettingsFrontLayout, recordingSettingsGainBar,
          recordingSettingsMicpromptLayout, recordingSettingsNoiseSupression,
          recordingSettingsOnlyAudioLayout, recordingSettingsPreviewLayout,
          recordingSettingsQualityItem, recordingSettingsQualityItemText,
          recordingSettingsRadioGroupAnon, recordingSettingsRadioGroupAnonOff,
          recordingSettingsRadioGroupAnonOn, recordingSettingsRadioGroupBack,
          recordingSettingsRadioGroupDualmic, recordingSettingsRadioGroupDualmicOff,
          recordingSettingsRadioGroupDualmicOn, recordingSettingsRadioGroupFront,
          recordingSettingsRadioGroupFrontCamera, recordingSettingsRadioGroupMicprompt,
          recordingSettingsRadioGroupMicpromptOff, recordingSettingsRadioGroupMicpromptOn,
          recordingSettingsRadioGroupOnlyAudio, recordingSettingsRadioGroupOnlyAudioOff,
          recordingSettingsRadioGroupOnlyAudioOn, recordingSettingsRadioGroupPreview,
          recordingSettingsRadioGroupPreviewOff, recordingSettingsRadioGroupPreviewOn,
          recordingSettingsRadioGroupScreenFade, recordingSettingsRadioGroupScreenFadeNone,
          recordingSettingsRadioGroupScreenFadeOn, recordingSettingsVideoResolutions, scrollView1,
          uploadDetailOptionArrowItemIcon);
    }
    // getResourceName gives the full package:type/entry form. For example, an absent gain text
    // view yields "com.draronor.discoverykit:id/recording_gain_text".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name, for example "Missing required
    // view with ID: com.draronor.discoverykit:id/scrollView1" when scrollView1 is the first absent
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
