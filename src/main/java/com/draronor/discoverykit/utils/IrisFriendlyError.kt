/*
 * Wraps an SDK IrisError so that its message text comes from the kit's errorText for the error
 * message, while the login provenance, SSO requirement and login error are passed to the
 * superclass unchanged.
 */
package com.draronor.discoverykit.utils

import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.discoverykit.data.errorText
import com.draronor.discoverykit.data.login.RequireSso

/**
 * loginError has no default value, so callers must always pass it, even when it is null.
 */
class IrisFriendlyError(
    errorMessage: IrisErrorMessage,
    loginProvenance: ResponseHandler.IrisDataError.Error.LoginProvenance? = null,
    requireSso: RequireSso? = null,
    loginError: ResponseHandler.IrisDataError.Error.LoginError?
): IrisError(errorMessage, loginProvenance, loginError, null, requireSso) {
    /**
     * Both getters return the same errorText.
     */
    override fun getLocalizedMessage(): String {
        return errorMessage.errorText
    }

    override val message: String
        get() = errorMessage.errorText
}
