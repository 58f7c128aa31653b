/*
 * Wraps the authentication and account calls of the AtlasAPI client in a Resource, so callers get
 * a success or an error value instead of an exception. Every public suspend method runs one API
 * call inside try, passes the result to ResponseHandler.handleSuccess and sends any thrown
 * Exception to ResponseHandler.handleException. Login also checks the returned payload: when the
 * server marks SSO as required, a successful HTTP call becomes an SSO_REQUIRED error. Platform
 * keys are read from EnvironmentManager on each call, while the mobile API key is a shared
 * companion constant used as a default.
 */
package com.draronor.android_sdk.repository

import android.content.Context

import com.draronor.android_sdk.data.AtlasAPI
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionRequest
import com.draronor.android_sdk.data.agoraSessions.AgoraSessionResponse
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginResponse
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.mfaVerification.MFAVerification
import com.draronor.android_sdk.data.resetPassword.ResetPasswordRequest
import com.draronor.android_sdk.data.sso.SsoIntegration
import com.draronor.android_sdk.data.sso.SsoLoginRequest
import com.draronor.android_sdk.data.sso.SsoLoginResponse
import com.draronor.android_sdk.data.sso.SsoVerifyRequest
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationRequest
import com.draronor.android_sdk.data.userAuthorization.UserAuthorizationResponse
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.Resource
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.discoverykit.data.login.RequireSso

import java.util.ArrayList

import retrofit2.Response

/**
 * The context is used only to reach the EnvironmentManager instance that supplies the current
 * platform key.
 */
class AuthRepository(private val api: AtlasAPI, private val responseHandler: ResponseHandler, val context: Context) {
    companion object {
        /**
         * Default mobile API key for login and for the SSO and authorization calls whose apiKey
         * argument is left out.
         */
        val mobileApiKey = "MOBILE_API_KEY_PLACEHOLDER"
    }

    /**
     * With isTest true, login is sent with a fixed key, the "iostest" database instance and a
     * production mode value; otherwise only the mobile API key is added. The SSO check runs inside
     * the try, so an exception while reading the login payload also becomes a handled error.
     */
    suspend fun login(loginRequest: IrisLoginRequest, isTest: Boolean = false): Resource<IrisLoginResponse> {
        return try {
            handleLoginResponse(
                if (isTest)
                    api.login2("mobile_key", loginRequest, dbInstance = "iostest", productionMode = "PRODUCTION_KEY_PLACEHOLDER")
                else
                    api.login2(mobileApiKey, loginRequest)
                )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    /**
     * Returns success unless the login payload carries a requireSso value and the settings demand
     * SSO. Example: requireSso present with sso DEFAULT gives success, requireSso present with
     * REQUIRED_ANY_PROVIDER gives the SSO_REQUIRED error, and no requireSso gives success whatever
     * the sso setting.
     */
    private fun handleLoginResponse(response: IrisLoginResponse): Resource<IrisLoginResponse> {
        response.data.login.authorization.requireSso?.let { requireSso ->
            handleSsoRequired(response, requireSso, response.data.login.settings.sso)?.let {
                // Returns early with whichever Resource the SSO check produced.
                return it
            }
        }
        return responseHandler.handleSuccess(response)
    }
    private fun handleSsoRequired(response: IrisLoginResponse, requireSso: RequireSso, sso: IrisLoginSettings.Sso): Resource<IrisLoginResponse>? {
        return when(sso) {
            IrisLoginSettings.Sso.UNKNOWN,IrisLoginSettings.Sso.DEFAULT -> responseHandler.handleSuccess(response)
            // Both required modes give the same error, with the requireSso object carried inside
            // the IrisError for the caller.
            IrisLoginSettings.Sso.REQUIRED_ANY_PROVIDER, IrisLoginSettings.Sso.REQUIRED_ORG_PROVIDER -> {
                val errorMsg = IrisError(IrisErrorMessage.SSO_REQUIRED, requireSso = requireSso)
                // The error has an empty message string and no data; the details are in the
                // IrisError.
                Resource.error("", errorMsg, null)
            }
        }

    }
    /**
     * The platform key is read on every call, so a change of the current environment applies to
     * the next request without rebuilding the repository.
     */
    suspend fun agoraSession(agoraSessionRequest: AgoraSessionRequest): Resource<AgoraSessionResponse> {
        return try {
            responseHandler.handleSuccess(
                api.agoraSessions(agoraSessionRequest, platformKey = EnvironmentManager.getInstance(context).currentEnvironment.getPlatformKey() )
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    suspend fun userAuthorization(userAuth: UserAuthorizationRequest): Resource<UserAuthorizationResponse> {
        return try {
            responseHandler.handleSuccess(
                api.userAuthorization(platformKey = EnvironmentManager.getInstance(context).currentEnvironment.getPlatformKey(), request = userAuth)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }

    }
    /**
     * MFA verification is authenticated only by the token passed in, with no platform or mobile
     * key.
     */
    suspend fun mfaVerification(verification: MFAVerification, authToken: String): Resource<UserAuthorizationResponse>{
        return try {
            responseHandler.handleSuccess(
                api.mfaVerification(authKey = authToken, request = verification)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }

    }
    suspend fun me(authToken: String): Resource<IrisUserResponse>{
        return try {
            responseHandler.handleSuccess(
                api.me(authToken)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }

    }
    suspend fun meMobile(authToken: String): Resource<IrisUserResponse>{
        return try {
            responseHandler.handleSuccess(
                api.meMobile(authToken)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }

    }
    /**
     * Primary and secondary authorization send the same parameters, including the fixed "mp4"
     * recording format; only the endpoint differs. db and productionMode may be null and are
     * passed through unchanged.
     */
    suspend fun primaryAuth(request: AuthorizePrimaryRequest, authToken: String, appVersion: String, recordedVersion: String, apiKey: String = mobileApiKey, db: String?, productionMode: String?): Resource<AuthorizePrimaryResponse>{
        return try {
            responseHandler.handleSuccess(
                api.authorizingPrimary(authorizationKey = authToken, body = request, recordingFormat = "mp4", mobileAppVersion = appVersion, mobileAPIKey = apiKey, recordedVersion = recordedVersion, dbInstance = db, productionMode = productionMode)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    suspend fun secondaryAuth(request: AuthorizePrimaryRequest, authToken: String, appVersion: String, recordedVersion: String, apiKey: String = mobileApiKey, db: String?, productionMode: String?): Resource<AuthorizePrimaryResponse>{
        return try {
            responseHandler.handleSuccess(api.authorizingSecondary(authorizationKey = authToken, body = request, recordingFormat = "mp4", mobileAppVersion = appVersion, mobileAPIKey = apiKey, recordedVersion = recordedVersion, dbInstance = db, productionMode = productionMode))
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    suspend fun ssoLogin(request: SsoLoginRequest, apiKey: String = mobileApiKey): Resource<SsoLoginResponse>{
        return try {
            responseHandler.handleSuccess(
                api.ssoLogin(request, mobileAPIKey = apiKey)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    /**
     * The result is a raw Retrofit Response with no body, so Retrofit does not throw for an HTTP
     * error status; such a response goes to handleSuccess rather than handleException.
     */
    suspend fun ssoVerify(request: SsoVerifyRequest, authToken: String, apiKey: String = mobileApiKey): Resource<Response<Void>>{
        return try {
            responseHandler.handleSuccess(
                api.ssoVerify(request, authToken, mobileAPIKey = apiKey)
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    /**
     * Listing integrations needs only the API key, which defaults to the companion mobile key, and
     * no user token.
     */
    suspend fun ssoIntegrations(apiKey: String = mobileApiKey): Resource<ArrayList<SsoIntegration>>{
        return try {
            responseHandler.handleSuccess(
                api.ssoIntegrations(mobileAPIKey = apiKey),
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
    /**
     * Like ssoVerify, this returns a raw Response, so an HTTP error status reaches handleSuccess;
     * the key comes from the current environment, not the mobile key.
     */
    suspend fun resetPassword(request: ResetPasswordRequest): Resource<Response<Void>>{
        return try {
            responseHandler.handleSuccess(
                api.resetPassword(request, EnvironmentManager.getInstance(context).currentEnvironment.getPlatformKey()),
            )
        }catch (e: java.lang.Exception){
            responseHandler.handleException(e)
        }
    }
}
