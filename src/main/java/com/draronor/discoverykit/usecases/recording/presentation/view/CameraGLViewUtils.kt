/*
 * Maps VideoQuality to a CamcorderProfile and to a size chosen from a list by width band, and maps
 * a size back to a quality. Every lookup falls back to the next lower quality when nothing
 * matches, and LOW falls back to a generic choice.
 */
@file:JvmName("CameraGLViewUtils")

package com.draronor.discoverykit.usecases.recording.presentation.view

import android.media.CamcorderProfile
import android.util.Size
import com.draronor.android_sdk.data.login.VideoQuality

/**
 * The ranges are inclusive and share endpoints. Because quality() tests the lower bands first,
 * width 700 maps to LOW and width 1280 maps to MEDIUM.
 */
val lowRange = 500..700
val mediumRange = 700..1280
val highRange = 1280..2000

/**
 * Each failed lookup steps down one quality, and LOW finally falls back to QUALITY_LOW.
 */
fun VideoQuality.camProfile(): CamcorderProfile = when (this) {
    VideoQuality.LOW -> try {
        CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA)
    } catch (E: Exception) {
        CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)
    }

    VideoQuality.MEDIUM -> try {
        CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
    } catch (E: Exception) {
        VideoQuality.LOW.camProfile()
    }

    VideoQuality.HIGH -> try {
        CamcorderProfile.get(CamcorderProfile.QUALITY_720P)
    } catch (e: Exception) {
        VideoQuality.MEDIUM.camProfile()
    }
}

/**
 * LOW takes the last matching width and the other qualities take the first, so the order of the
 * list decides the pick. An empty list gives null.
 */
fun VideoQuality.size(sizes: List<Size>): Size? = if (sizes.isEmpty()) null else when (this) {
    VideoQuality.LOW -> sizes.lastOrNull { it.width in lowRange } ?: sizes.firstOrNull()
    VideoQuality.MEDIUM -> sizes.firstOrNull { it.width in mediumRange } ?: VideoQuality.LOW.size(sizes)
    VideoQuality.HIGH -> sizes.firstOrNull { it.width in highRange } ?: VideoQuality.MEDIUM.size(sizes)
}

/**
 * Takes the last match in the band, but its fallbacks go through size(), not maxSize().
 */
fun VideoQuality.maxSize(sizes: List<Size>): Size? = if (sizes.isEmpty()) null else when (this) {
    VideoQuality.LOW -> sizes.lastOrNull { it.width in lowRange } ?: sizes.firstOrNull()
    VideoQuality.MEDIUM -> sizes.lastOrNull { it.width in mediumRange } ?: VideoQuality.LOW.size(sizes)
    VideoQuality.HIGH -> sizes.lastOrNull { it.width in highRange } ?: VideoQuality.MEDIUM.size(sizes)
}

fun Size.quality(): VideoQuality? {
    return when {
        width in lowRange -> VideoQuality.LOW
        width in mediumRange -> VideoQuality.MEDIUM
        width in highRange -> VideoQuality.HIGH
        else -> null
    }
}

/**
 * Uses exact double equality. A size of 1920x1080 still passes, because both divisions round the
 * same exact quotient.
 */
fun Size.is169Resolution() = width.toDouble() / height == 16.0 / 9.0
