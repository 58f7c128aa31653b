/*
 * Maps each VideoQuality to the string resource of its display label. The when has no else, so
 * adding a constant stops compilation until the constant is mapped here.
 */
@file:JvmName("ResolutionsAdapterKt")

package com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters

import androidx.annotation.StringRes
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R

@get:StringRes
val VideoQuality.nameTextId: Int
    get() = when (this) {
        VideoQuality.LOW -> R.string.recording_settings_quality_low
        VideoQuality.MEDIUM -> R.string.recording_settings_quality_medium
        VideoQuality.HIGH -> R.string.recording_settings_quality_high
    }
