/*
 * Maps every error code to user-facing text, mostly taken from string resources through the
 * application context. The `when` has no else branch, so it compiles only while each code has a
 * branch. Strings are resolved on every read, so they follow the current locale and region.
 * `error` wraps that text in an Error for callers that need a throwable.
 */
@file:JvmName("IrisErrorMessageKt")

package com.draronor.discoverykit.data

import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName

val IrisErrorMessage.errorText : String
    get() {
    return when (this) {
        // Reads resources through the global application context, so callers need no Context of
        // their own.
        IrisErrorMessage.MOBILE_ACCESS_DISABLED -> DraroNorApplication.appContext.getString(R.string.iris_error_access_disabled)
        IrisErrorMessage.BASIC_ACCOUNT -> DraroNorApplication.appContext.getString(R.string.iris_error_basic_account)
        IrisErrorMessage.ACCOUNT_DEACTIVATED -> DraroNorApplication.appContext.getString(R.string.iris_error_account_deactivated)
        IrisErrorMessage.MANY_LOGIN_ATTEMPTS -> DraroNorApplication.appContext.getString(R.string.iris_error_many_login_attempts)
        // Both codes map to the same invalid-login text.
        IrisErrorMessage.INVALID_LOGIN, IrisErrorMessage.INVALID_PASSWORD -> DraroNorApplication.appContext.getString(R.string.iris_error_invalid_login)
        IrisErrorMessage.DELETED_RESOURCE -> DraroNorApplication.appContext.getString(R.string.iris_error_deleted_resource)
        IrisErrorMessage.EXPIRED_VERSION -> DraroNorApplication.appContext.getString(R.string.iris_error_expired_version)

        IrisErrorMessage.FILE_INVALID -> DraroNorApplication.appContext.getString(R.string.iris_error_file_invalid)
        IrisErrorMessage.NOT_APPROVED -> DraroNorApplication.appContext.getString(R.string.iris_error_not_approved)
        IrisErrorMessage.INVALID_SESSION -> DraroNorApplication.appContext.getString(R.string.iris_error_invalid_session)
        IrisErrorMessage.NOT_FOUND -> {
            // The not-found resource is a format string filled with the current region's name. For
            // example, a "%s" placeholder becomes the name of the selected region. The resource
            // must therefore contain exactly one matching placeholder.
            String.format(DraroNorApplication.appContext.getString(R.string.iris_error_not_found),
                    IrisRegionManager.getInstance(DraroNorApplication.appContext).currentRegion.getName()
            )
        }
        IrisErrorMessage.MAINTENANCE -> DraroNorApplication.appContext.getString(R.string.iris_error_maintenance)
        IrisErrorMessage.STUDENT_FORBIDDEN -> DraroNorApplication.appContext.getString(R.string.iris_error_student_account_forbidden)
        IrisErrorMessage.INTERNAL -> DraroNorApplication.appContext.getString(R.string.iris_error_internal)
        IrisErrorMessage.LTI_ONLY -> DraroNorApplication.appContext.getString(R.string.iris_error_lti_only)

        IrisErrorMessage.SECONDARY_NOT_FOUND_REFLECTION -> DraroNorApplication.appContext.getString(R.string.iris_error_missing_primary_reflection)
        IrisErrorMessage.CANNOT_UPDATE_REFLECTION_DONT_OWN -> DraroNorApplication.appContext.getString(R.string.iris_error_you_dont_own_reflection)
        IrisErrorMessage.MISSING_LESSON_CODE -> DraroNorApplication.appContext.getString(R.string.iris_error_missing_lesson_code)
        IrisErrorMessage.TEMPORARY_AUTHORIZATIONS -> DraroNorApplication.appContext.getString(R.string.iris_error_temporary_authorizations)
        IrisErrorMessage.PARSE_ERROR -> DraroNorApplication.appContext.getString(R.string.iris_error_json_parse)
        // A login timeout reuses the invalid-session text.
        IrisErrorMessage.LOGIN_TIMEOUT -> DraroNorApplication.appContext.getString(R.string.iris_error_invalid_session)
        // This branch returns a fixed English literal rather than a resource, so the text is not
        // translated.
        IrisErrorMessage.APP_ACCESS_DISABLED -> "App access disabled"
        IrisErrorMessage.SSO_REQUIRED -> DraroNorApplication.appContext.getString(R.string.iris_error_sso_required)
    }
}

/**
 * Each read builds a new Error whose message is `errorText`.
 */
val IrisErrorMessage.error : Error
    get() {
    return Error(this.errorText)
}
