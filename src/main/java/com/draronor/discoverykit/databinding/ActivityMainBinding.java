/*
 * Holds typed references to the views of the activity_main layout so callers can reach them
 * without repeated lookups. Either inflate overload builds the view tree and passes it to bind,
 * which finds each required child by resource ID. bind then hands them all, together with the root
 * cast to ConstraintLayout, to the private constructor. The first absent ID ends binding with a
 * NullPointerException naming that resource, so any instance that exists has every field non-null.
 * An instance keeps only these final references, and getRoot returns the top view for the caller
 * to display or attach.
 */
package com.draronor.discoverykit.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draronor.discoverykit.R;
import com.draronor.discoverykit.compose.ButtonDrawable;
import com.draronor.discoverykit.customviews.OrientationChangeView;
import com.draronor.discoverykit.customviews.UploadProgressLayout;

/**
 * Implements ViewBinding, whose only contract is getRoot; every other member is specific to this
 * layout.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top of the inflated tree; bind casts the same root for recordingMainLayout too, so both
     * refer to one object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Hosts Jetpack Compose content inside the View hierarchy; the binding only holds the
     * reference and sets no content on it.
     */
    @NonNull
    public final ComposeView audioVisualizer;

    @NonNull
    public final ImageButton btnBluetoothIcon;

    @NonNull
    public final ImageButton btnCameraSettings;

    @NonNull
    public final ImageButton btnPairing;

    @NonNull
    public final ImageButton btnRecordingSettings;

    /**
     * Typed as the project's ButtonDrawable, so the view under this ID must be that class or a
     * subclass, or the cast during lookup fails.
     */
    @NonNull
    public final ButtonDrawable btnStartRecording;

    @NonNull
    public final ConstraintLayout internalConstraintLayout;

    @NonNull
    public final ProgressBar progressbar;

    @NonNull
    public final ImageButton recordingAnonBannerClose;

    @NonNull
    public final TextView recordingAnonBannerTxt;

    @NonNull
    public final LinearLayout recordingAudioBarsLayout;

    @NonNull
    public final RelativeLayout recordingBannerAnon;

    @NonNull
    public final RelativeLayout recordingBannerFade;

    @NonNull
    public final ImageButton recordingBannerLogout;

    @NonNull
    public final RelativeLayout recordingBannerPersonalDevice;

    @NonNull
    public final TextView recordingBannerTxt;

    @NonNull
    public final RelativeLayout recordingBannerUpdate;

    @NonNull
    public final LinearLayout recordingBannersLayout;

    @NonNull
    public final RelativeLayout recordingButtonsLayout;

    @NonNull
    public final LinearLayout recordingData;

    @NonNull
    public final View recordingFade;

    @NonNull
    public final ImageButton recordingFadeBannerClose;

    @NonNull
    public final TextView recordingFadeBannerTxt;

    @NonNull
    public final FrameLayout recordingFrameSwipe;

    @NonNull
    public final FrameLayout recordingFrameUploadsFragments;

    @NonNull
    public final FrameLayout recordingGradientLeft;

    @NonNull
    public final FrameLayout recordingIndicator;

    /**
     * Not found by ID: bind fills it with the root view itself, so it is the same object getRoot()
     * returns.
     */
    @NonNull
    public final ConstraintLayout recordingMainLayout;

    @NonNull
    public final TextView recordingNumberUploadsText;

    @NonNull
    public final OrientationChangeView recordingOrientationView;

    @NonNull
    public final TextView recordingProgressText;

    @NonNull
    public final TextView recordingTxtSize;

    /**
     * A Chronometer shows elapsed time from its own base and start/stop calls rather than from
     * text set on it.
     */
    @NonNull
    public final Chronometer recordingTxtTime;

    @NonNull
    public final ImageButton recordingUpdateBannerClose;

    @NonNull
    public final TextView recordingUpdateBannerTxt;

    @NonNull
    public final UploadProgressLayout recordingUploadProgressbar;

    @NonNull
    public final RelativeLayout recordingUploadsLayout;

    /**
     * A CameraX PreviewView; the binding only holds it, and showing a camera image requires
     * connecting a Preview use case to its surface provider.
     */
    @NonNull
    public final PreviewView viewFinder;

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null; the constructor itself checks nothing and only stores references.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull ComposeView audioVisualizer, @NonNull ImageButton btnBluetoothIcon,
            @NonNull ImageButton btnCameraSettings, @NonNull ImageButton btnPairing,
            @NonNull ImageButton btnRecordingSettings, @NonNull ButtonDrawable btnStartRecording,
            @NonNull ConstraintLayout internalConstraintLayout, @NonNull ProgressBar progressbar,
            @NonNull ImageButton recordingAnonBannerClose,
            @NonNull TextView recordingAnonBannerTxt,
            @NonNull LinearLayout recordingAudioBarsLayout,
            @NonNull RelativeLayout recordingBannerAnon,
            @NonNull RelativeLayout recordingBannerFade,
            @NonNull ImageButton recordingBannerLogout,
            @NonNull RelativeLayout recordingBannerPersonalDevice,
            @NonNull TextView recordingBannerTxt,
            @NonNull RelativeLayout recordingBannerUpdate,
            @NonNull LinearLayout recordingBannersLayout,
            @NonNull RelativeLayout recordingButtonsLayout, @NonNull LinearLayout recordingData,
            @NonNull View recordingFade, @NonNull ImageButton recordingFadeBannerClose,
            @NonNull TextView recordingFadeBannerTxt, @NonNull FrameLayout recordingFrameSwipe,
            @NonNull FrameLayout recordingFrameUploadsFragments,
            @NonNull FrameLayout recordingGradientLeft,
            @NonNull FrameLayout recordingIndicator,
            @NonNull ConstraintLayout recordingMainLayout,
            @NonNull TextView recordingNumberUploadsText,
            @NonNull OrientationChangeView recordingOrientationView,
            @NonNull TextView recordingProgressText, @NonNull TextView recordingTxtSize,
            @NonNull Chronometer recordingTxtTime,
            @NonNull ImageButton recordingUpdateBannerClose,
            @NonNull TextView recordingUpdateBannerTxt,
            @NonNull UploadProgressLayout recordingUploadProgressbar,
            @NonNull RelativeLayout recordingUploadsLayout, @NonNull PreviewView viewFinder) {
        this.rootView = rootView;
        this.audioVisualizer = audioVisualizer;
        this.btnBluetoothIcon = btnBluetoothIcon;
        this.btnCameraSettings = btnCameraSettings;
        this.btnPairing = btnPairing;
        this.btnRecordingSettings = btnRecordingSettings;
        this.btnStartRecording = btnStartRecording;
        this.internalConstraintLayout = internalConstraintLayout;
        this.progressbar = progressbar;
        this.recordingAnonBannerClose = recordingAnonBannerClose;
        this.recordingAnonBannerTxt = recordingAnonBannerTxt;
        this.recordingAudioBarsLayout = recordingAudioBarsLayout;
        this.recordingBannerAnon = recordingBannerAnon;
        this.recordingBannerFade = recordingBannerFade;
        this.recordingBannerLogout = recordingBannerLogout;
        this.recordingBannerPersonalDevice = recordingBannerPersonalDevice;
        this.recordingBannerTxt = recordingBannerTxt;
        this.recordingBannerUpdate = recordingBannerUpdate;
        this.recordingBannersLayout = recordingBannersLayout;
        this.recordingButtonsLayout = recordingButtonsLayout;
        this.recordingData = recordingData;
        this.recordingFade = recordingFade;
        this.recordingFadeBannerClose = recordingFadeBannerClose;
        this.recordingFadeBannerTxt = recordingFadeBannerTxt;
        this.recordingFrameSwipe = recordingFrameSwipe;
        this.recordingFrameUploadsFragments = recordingFrameUploadsFragments;
        this.recordingGradientLeft = recordingGradientLeft;
        this.recordingIndicator = recordingIndicator;
        this.recordingMainLayout = recordingMainLayout;
        this.recordingNumberUploadsText = recordingNumberUploadsText;
        this.recordingOrientationView = recordingOrientationView;
        this.recordingProgressText = recordingProgressText;
        this.recordingTxtSize = recordingTxtSize;
        this.recordingTxtTime = recordingTxtTime;
        this.recordingUpdateBannerClose = recordingUpdateBannerClose;
        this.recordingUpdateBannerTxt = recordingUpdateBannerTxt;
        this.recordingUploadProgressbar = recordingUploadProgressbar;
        this.recordingUploadsLayout = recordingUploadsLayout;
        this.viewFinder = viewFinder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the narrower ConstraintLayout type, which the ViewBinding interface allows as a
        // covariant return.
        return rootView;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the root in XML are not resolved against
     * any container; use the three-argument form when the parent is known.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater build layout params that
        // match the parent's type, and leaves attaching to the step below.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must be non-null despite @Nullable, because addView
        // is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind searches only under root, so attaching first does not change which views are found.
        return bind(root);
    }

    /**
     * Works on any already-inflated tree whose root is a ConstraintLayout and which contains every
     * required ID; otherwise it throws rather than returning a partial binding.
     */
    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Looks up each required view in order; the first one missing breaks out
        // with its ID, which is then reported in the exception.
        int id;
        // Example: if btn_camera_settings is absent, the checks for audioVisualizer and
        // btn_bluetooth_icon pass, id becomes R.id.btn_camera_settings, the null check breaks out,
        // and no later ID is searched.
        missingId: {
            id = R.id.audioVisualizer;
            // findChildViewById returns null when no descendant of rootView matches; the result is
            // cast to the local's type, so a view of the wrong class throws ClassCastException
            // instead of breaking out.
            ComposeView audioVisualizer = ViewBindings.findChildViewById(rootView, id);
            if (audioVisualizer == null) {
                break missingId;
            }

            id = R.id.btn_bluetooth_icon;
            ImageButton btnBluetoothIcon = ViewBindings.findChildViewById(rootView, id);
            if (btnBluetoothIcon == null) {
                break missingId;
            }

            id = R.id.btn_camera_settings;
            ImageButton btnCameraSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnCameraSettings == null) {
                break missingId;
            }

            id = R.id.btn_pairing;
            ImageButton btnPairing = ViewBindings.findChildViewById(rootView, id);
            if (btnPairing == null) {
                break missingId;
            }

            id = R.id.btn_recording_settings;
            ImageButton btnRecordingSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnRecordingSettings == null) {
                break missingId;
            }

            id = R.id.btn_start_recording;
            ButtonDrawable btnStartRecording = ViewBindings.findChildViewById(rootView, id);
            if (btnStartRecording == null) {
                break missingId;
            }

            id = R.id.internalConstraintLayout;
            ConstraintLayout internalConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (internalConstraintLayout == null) {
                break missingId;
            }

            id = R.id.progressbar;
            ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
            if (progressbar == null) {
                break missingId;
            }

            id = R.id.recording_anon_banner_close;
            ImageButton recordingAnonBannerClose = ViewBindings.findChildViewById(rootView, id);
            if (recordingAnonBannerClose == null) {
                break missingId;
            }

            id = R.id.recording_anon_banner_txt;
            TextView recordingAnonBannerTxt = ViewBindings.findChildViewById(rootView, id);
            if (recordingAnonBannerTxt == null) {
                break missingId;
            }

            id = R.id.recording_audio_bars_layout;
            LinearLayout recordingAudioBarsLayout = ViewBindings.findChildViewById(rootView, id);
            if (recordingAudioBarsLayout == null) {
                break missingId;
            }

            id = R.id.recording_banner_anon;
            RelativeLayout recordingBannerAnon = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerAnon == null) {
                break missingId;
            }

            id = R.id.recording_banner_fade;
            RelativeLayout recordingBannerFade = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerFade == null) {
                break missingId;
            }

            id = R.id.recording_banner_logout;
            ImageButton recordingBannerLogout = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerLogout == null) {
                break missingId;
            }

            id = R.id.recording_banner_personal_device;
            RelativeLayout recordingBannerPersonalDevice = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerPersonalDevice == null) {
                break missingId;
            }

            id = R.id.recording_banner_txt;
            TextView recordingBannerTxt = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerTxt == null) {
                break missingId;
            }

            id = R.id.recording_banner_update;
            RelativeLayout recordingBannerUpdate = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannerUpdate == null) {
                break missingId;
            }

            id = R.id.recording_banners_layout;
            LinearLayout recordingBannersLayout = ViewBindings.findChildViewById(rootView, id);
            if (recordingBannersLayout == null) {
                break missingId;
            }

            id = R.id.recording_buttons_layout;
            RelativeLayout recordingButtonsLayout = ViewBindings.findChildViewById(rootView, id);
            if (recordingButtonsLayout == null) {
                break missingId;
            }

            id = R.id.recording_data;
            LinearLayout recordingData = ViewBindings.findChildViewById(rootView, id);
            if (recordingData == null) {
                break missingId;
            }

            // Typed as plain View, so any view class under this ID is accepted; only its presence
            // is checked.
            id = R.id.recording_fade;
            View recordingFade = ViewBindings.findChildViewById(rootView, id);
            if (recordingFade == null) {
                break missingId;
            }

            id = R.id.recording_fade_banner_close;
            ImageButton recordingFadeBannerClose = ViewBindings.findChildViewById(rootView, id);
            if (recordingFadeBannerClose == null) {
                break missingId;
            }

            id = R.id.recording_fade_banner_txt;
            TextView recordingFadeBannerTxt = ViewBindings.findChildViewById(rootView, id);
            if (recordingFadeBannerTxt == null) {
                break missingId;
            }

            id = R.id.recording_frame_swipe;
            FrameLayout recordingFrameSwipe = ViewBindings.findChildViewById(rootView, id);
            if (recordingFrameSwipe == null) {
                break missingId;
            }

            id = R.id.recording_frame_uploads_fragments;
            FrameLayout recordingFrameUploadsFragments = ViewBindings.findChildViewById(rootView, id);
            if (recordingFrameUploadsFragments == null) {
                break missingId;
            }

            id = R.id.recording_gradient_left;
            FrameLayout recordingGradientLeft = ViewBindings.findChildViewById(rootView, id);
            if (recordingGradientLeft == null) {
                break missingId;
            }

            id = R.id.recording_indicator;
            FrameLayout recordingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (recordingIndicator == null) {
                break missingId;
            }

            // No lookup here, and id is not updated, so it still holds R.id.recording_indicator.
            // The cast throws ClassCastException if the root is not a ConstraintLayout, before any
            // of the lookups below run.
            ConstraintLayout recordingMainLayout = (ConstraintLayout) rootView;

            id = R.id.recording_number_uploads_text;
            TextView recordingNumberUploadsText = ViewBindings.findChildViewById(rootView, id);
            if (recordingNumberUploadsText == null) {
                break missingId;
            }

            id = R.id.recording_orientation_view;
            OrientationChangeView recordingOrientationView = ViewBindings.findChildViewById(rootView, id);
            if (recordingOrientationView == null) {
                break missingId;
            }

            id = R.id.recording_progress_text;
            TextView recordingProgressText = ViewBindings.findChildViewById(rootView, id);
            if (recordingProgressText == null) {
                break missingId;
            }

            id = R.id.recording_txt_size;
            TextView recordingTxtSize = ViewBindings.findChildViewById(rootView, id);
            if (recordingTxtSize == null) {
                break missingId;
            }

            id = R.id.recording_txt_time;
            Chronometer recordingTxtTime = ViewBindings.findChildViewById(rootView, id);
            if (recordingTxtTime == null) {
                break missingId;
            }

            id = R.id.recording_update_banner_close;
            ImageButton recordingUpdateBannerClose = ViewBindings.findChildViewById(rootView, id);
            if (recordingUpdateBannerClose == null) {
                break missingId;
            }

            id = R.id.recording_update_banner_txt;
            TextView recordingUpdateBannerTxt = ViewBindings.findChildViewById(rootView, id);
            if (recordingUpdateBannerTxt == null) {
                break missingId;
            }

            id = R.id.recording_upload_progressbar;
            UploadProgressLayout recordingUploadProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (recordingUploadProgressbar == null) {
                break missingId;
            }

            id = R.id.recording_uploads_layout;
            RelativeLayout recordingUploadsLayout = ViewBindings.findChildViewById(rootView, id);
            if (recordingUploadsLayout == null) {
                break missingId;
            }

            // Last lookup; passing this check means all thirty-eight searched views were found.
            id = R.id.viewFinder;
            PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
            if (viewFinder == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order exactly: many neighbours
            // share a type, such as TextView or ImageButton, so a swap would still compile but
            // bind the wrong views.
            return new ActivityMainBinding((ConstraintLayout) rootView, audioVisualizer,
                    btnBluetoothIcon, btnCameraSettings, btnPairing, btnRecordingSettings,
                    btnStartRecording, internalConstraintLayout, progressbar,
                    recordingAnonBannerClose, recordingAnonBannerTxt, recordingAudioBarsLayout,
                    recordingBannerAnon, recordingBannerFade, recordingBannerLogout,
                    recordingBannerPersonalDevice, recordingBannerTxt, recordingBannerUpdate,
                    recordingBannersLayout, recordingButtonsLayout, recordingData, recordingFade,
                    recordingFadeBannerClose, recordingFadeBannerTxt, recordingFrameSwipe,
                    recordingFrameUploadsFragments, recordingGradientLeft, recordingIndicator,
                    recordingMainLayout, recordingNumberUploadsText, recordingOrientationView,
                    recordingProgressText, recordingTxtSize, recordingTxtTime,
                    recordingUpdateBannerClose, recordingUpdateBannerTxt, recordingUploadProgressbar,
                    recordingUploadsLayout, viewFinder);
        }
        // This line is reached only through break, with id holding the first missing view's ID.
        // getResourceName returns package:type/entry, e.g.
        // "com.draronor.discoverykit:id/btn_pairing".
        String missingId = rootView.getResources().getResourceName(id);
        // Nothing is caught here; the exception propagates out of bind and out of both inflate
        // overloads to the caller.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
