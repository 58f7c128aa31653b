/*
 * Describes each kind of banner the recording screen can show, built at construction from a
 * Context and optional callbacks. Each subclass resolves its message from string resources at once
 * and fixes the view ids of its layout, text and button. It also sets an optional action, whether
 * a close button appears, and an optional disappear time.
 */
package com.draronor.discoverykit.usecases.recording

import android.content.Context
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.utils.NavFragments

/**
 * sealed class managing data of potential banners shown
 */
sealed class BannerData(
    val text: String,
    val layoutId: Int,
    val textId: Int,
    val imageButtonId: Int,
    val action: (() -> Unit)?,
    val closeButton: Boolean,
    val timeDisappear: Long?,
) {
    /**
     * The disappear time comes from the caller and is null by default; the close button is always
     * shown.
     */
    data class Anon(
        val context: Context,
        val time: Long? = null,
        val anonAction: (() -> Unit)? = null,
    ) : BannerData(
        text = context.getString(R.string.recording_banner_anon),
        layoutId = R.id.recording_banner_anon,
        textId = R.id.recording_anon_banner_txt,
        imageButtonId = R.id.recording_anon_banner_close,
        action = anonAction,
        closeButton = true,
        timeDisappear = time
    )

    /**
     * Reuses the anon banner's layout, text and button ids but shows only a different message,
     * with no close button and no action.
     */
    data class OnlyAudio(
        val context: Context,
    ) : BannerData(
        text = context.getString(R.string.recording_banner_only_audio),
        layoutId = R.id.recording_banner_anon,
        textId = R.id.recording_anon_banner_txt,
        imageButtonId = R.id.recording_anon_banner_close,
        action = null,
        closeButton = false,
        timeDisappear = null
    )

    /**
     * The message is the resource text, a space, then the username; a null username is appended as
     * the word null.
     */
    data class SignedIn(
        val context: Context,
        val username: String?,
    ) : BannerData(
        text = context.getString(R.string.recording_banner_user_authenticated) + " " + username,
        layoutId = R.id.recording_banner_personal_device,
        textId = R.id.recording_banner_txt,
        imageButtonId = R.id.recording_banner_logout,
        action = null,
        closeButton = true,
        timeDisappear = null
    )

    /**
     * Shares its view ids with the signed-in banner, but the username follows the resource text
     * with no space between them, and no close button is shown.
     */
    data class PersonalMode(
        val context: Context,
        val navFragments: NavFragments?,
        val username: String?,
    ) : BannerData(
        text = context.getString(R.string.recording_banner_personal_mode) + username,
        layoutId = R.id.recording_banner_personal_device,
        textId = R.id.recording_banner_txt,
        imageButtonId = R.id.recording_banner_logout,
        // does nothing when navFragments is null
        action = { navFragments?.add(PersonalSettingsFragment(), true) },
        closeButton = false,
        timeDisappear = null
    )

    /**
     * Uses the update layout and shows a close button.
     */
    data class AppUpdate(
        val context: Context,
        val updateAction: (() -> Unit)? = null,
    ) : BannerData(
        text = context.getString(R.string.update_app_text),
        layoutId = R.id.recording_banner_update,
        textId = R.id.recording_update_banner_txt,
        imageButtonId = R.id.recording_update_banner_close,
        closeButton = true,
        action = updateAction,
        timeDisappear = null
    )

    /**
     * Only this subclass sets a fixed disappear time, 6000, whatever the caller passes.
     */
    data class FadeIn(
        val context: Context,
        val fadeAction: (() -> Unit)? = null
    ) : BannerData(
        text = context.getString(R.string.recording_fade_banner),
        layoutId = R.id.recording_banner_fade,
        textId = R.id.recording_fade_banner_txt,
        imageButtonId = R.id.recording_fade_banner_close,
        closeButton = false,
        action = fadeAction,
        timeDisappear = 6000
    )
}
