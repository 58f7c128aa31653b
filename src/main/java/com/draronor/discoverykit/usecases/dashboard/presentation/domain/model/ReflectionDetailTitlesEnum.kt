/*
 * Names the rows of a reflection detail view, and each constant resolves to a localized label
 * through a Context's string resources.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain.model

import android.content.Context
import com.draronor.discoverykit.R

enum class ReflectionDetailTitlesEnum {
    ReflectionId,
    Title,
    UploadDate,
    RecordedDate,
    OrganizationId,
    Version,
    Duration,
    Username,
    Size,
    PairingId;

    fun titleWithContext(context: Context): String {
        // The when covers every constant and has no else branch, so adding a constant without a
        // matching branch fails to compile.
        return when (this) {
            ReflectionId -> context.getString(R.string.upload_detail_reflectionid)
            UploadDate -> context.getString(R.string.upload_detail_date_uploaded)
            Version -> context.getString(R.string.upload_detail_version)
            Duration -> context.getString(R.string.upload_detail_duration)
            RecordedDate -> context.getString(R.string.upload_detail_date_recorded)
            OrganizationId -> context.getString(R.string.upload_detail_organizationid)
            // Username reuses the user-creation hint string rather than an upload_detail resource.
            Username -> context.getString(R.string.create_user_username_hint)
            Size -> context.getString(R.string.upload_detail_size)
            Title -> context.getString(R.string.upload_detail_title)
            PairingId -> context.getString(R.string.upload_detail_pairing_id)
        }
    }
}
