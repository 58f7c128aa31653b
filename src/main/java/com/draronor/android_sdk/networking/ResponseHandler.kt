/*
 * Turns the outcomes of Retrofit calls into Resource values, so callers get one shape for both
 * results and failures. handleSuccess wraps returned data but sends an unsuccessful Response down
 * the exception path, and handleException maps each exception type to a readable message through
 * getErrorMessage. For HTTP failures, error() also parses the error body into an IrisError by
 * trying three JSON layouts in turn. No state is kept between calls, and each parse builds its own
 * Gson.
 */
package com.draronor.android_sdk.networking

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.draronor.android_sdk.data.sso.SsoName
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

open class ResponseHandler {
    fun <T : Any> handleSuccess(data: T): Resource<T> {
        // A body-less Response<Void> carries a non-2xx reply instead of throwing it.
        if (data is Response<*> && !data.isSuccessful) return handleException(HttpException(data))
        return Resource.success(data)
    }

    /**
     * The branch order matters because the when picks the first type that matches, so the more
     * specific exceptions must come before IOException.
     */
    fun <T> handleException(e: Exception): Resource<T> {
        return when (e) {
            is HttpException -> Resource.error(
                getErrorMessage(e.code()),
                error(e.response()?.errorBody()), null
            )

        // SocketTimeoutException is an IOException, so it has to be matched first.
            is SocketTimeoutException -> Resource.error(
                getErrorMessage(ErrorCodes.SocketTimeOut.code),
                null,
                null
            )

            is IOException -> Resource.error(
                getErrorMessage(ErrorCodes.IOException.code),
                null,
                null
            )

            else -> Resource.error(getErrorMessage(Int.MAX_VALUE) + ": ${(e.message)}", null, null)
        }
    }

    /**
     * HTTP 400, 401 and 404 get their own text, and any other code gets the generic text; for
     * example, a 403 reply yields "Something went wrong".
     */
    private fun getErrorMessage(code: Int): String {
        return when (code) {
            ErrorCodes.SocketTimeOut.code -> "Timeout"
            ErrorCodes.IOException.code -> "Connection Error - Please ensure you have an internet connection"
            400 -> "Bad Request"
            401 -> "Unauthorised"
            404 -> "Not found"
            else -> "Something went wrong"
        }
    }

    /**
     * Mirrors a body shaped as an errors array, whose entries can carry a code, a login provenance
     * and a login error; the nullable fields let missing keys parse without failing.
     */
    data class IrisDataError(
        val errors: ArrayList<Error?>?
    ) {
        data class Error(
            val code: IrisErrorMessage?,
            @SerializedName("login_provenance")
            val loginProvenance: LoginProvenance?,
            @SerializedName("login_error")
            val loginError: LoginError?
        ) {
            data class LoginProvenance(
                @SerializedName("oauth2_login") val oauth2Login: SsoName
            )

            data class LoginError(
                @SerializedName("invalid_login")
                val invalidLogin: InvalidLogin?
            ) {
                data class InvalidLogin(
                    @SerializedName("remaining_attempts") val remainingAttemps: Int?
                )
            }
        }
    }

    /**
     * Reads the HTTP error body and keeps the first of three JSON layouts that yields a value: a
     * message field, then an error field, then the errors array.
     */
    private fun error(errorBody: ResponseBody? = null): IrisError? {
        var errorMessage: IrisError? = null
        // The body is read into a string only once, and every parse attempt reuses that text.
        errorBody?.string()?.let { errors ->
            try {
                val gson = Gson()
                errorMessage = gson.fromJson(
                    errors,
                    IrisErrorMessageResponse::class.java
                )?.message?.let { message ->
                    IrisError(errorMessage = message, loginProvenance = null, loginError = null)
                }
                // The second layout is tried only when the first one gave no message.
                if (errorMessage == null) {
                    errorMessage = gson.fromJson(
                        errors,
                        IrisAgoraErrorMessageResponse::class.java
                    )?.error?.let { error ->
                        IrisError(errorMessage = error, loginProvenance = null, loginError = null)
                    }
                }
                if (errorMessage == null) {
                    // Only the first entry of errors is used, and the raw body is kept as text only
                    // for this format.
                    errorMessage = gson.fromJson(
                        errors,
                        IrisDataError::class.java
                    )?.errors?.firstOrNull()?.let { error ->
                        IrisError(
                            errorMessage = error.code ?: IrisErrorMessage.INTERNAL,
                            loginProvenance = error.loginProvenance,
                            loginError = error.loginError,
                            text = errors
                        )
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON at any stage gives INTERNAL, and any layouts not yet tried are
                // skipped.
                errorMessage = IrisError(errorMessage = IrisErrorMessage.INTERNAL, loginProvenance = null, loginError = null)
            }
        }
        // This is null when there is no body or when no layout produced a value.
        return errorMessage
    }
}
