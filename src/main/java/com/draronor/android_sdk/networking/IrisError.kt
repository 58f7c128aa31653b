/*
 * Error subclass that reports a server failure by its IrisErrorMessage code, plus optional login
 * details and text. message and getLocalizedMessage both join the code's value with text, so
 * NOT_FOUND with text "x" gives "atlas-not_found x", and a null text leaves a trailing space.
 */
package com.draronor.android_sdk.networking

import com.draronor.discoverykit.data.login.RequireSso

open class IrisError(
        val errorMessage: IrisErrorMessage,
        val loginProvenance: ResponseHandler.IrisDataError.Error.LoginProvenance? = null,
        val loginError: ResponseHandler.IrisDataError.Error.LoginError? = null,
        val text: String? = null,
        val requireSso: RequireSso? = null
) : Error() {
    override fun getLocalizedMessage(): String = "${errorMessage.value} ${text ?: ""}"
    /**
     * True for the five codes that mean the user must log in again.
     */
    val needsReauth: Boolean
        get() = (errorMessage == IrisErrorMessage.LOGIN_TIMEOUT ||
                errorMessage == IrisErrorMessage.INVALID_LOGIN ||
                errorMessage == IrisErrorMessage.INVALID_SESSION ||
                errorMessage == IrisErrorMessage.INVALID_PASSWORD ||
                errorMessage == IrisErrorMessage.SSO_REQUIRED)
    override val message: String
        get() = "${errorMessage.value} ${text ?: ""}"
}
