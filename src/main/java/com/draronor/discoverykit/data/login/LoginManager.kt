/*
 * Signs users in against the server through AuthRepository and keeps a local copy of each
 * signed-in user through IrisUserDataManager. Password login, SSO login, SSO verification and the
 * "me" query each build a request, create a fresh AuthRepository for that call, and turn its data
 * or error into a Result or callbacks. Successful logins pass through existingUserOrNew and
 * setLoginResponse, which copy the server's user info, authorization and settings onto the stored
 * IrisUser and then save it, or delete it for test logins. When needsOnline is false, login2 can
 * accept cached credentials while offline or during server maintenance. The callback-based login
 * runs on GlobalScope and posts its outcome on the main dispatcher.
 */
package com.draronor.discoverykit.data.login

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.DeviceMode
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.IrisLoginUser
import com.draronor.android_sdk.data.login.IrisUserInfo
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.android_sdk.data.sso.SsoIntegration
import com.draronor.android_sdk.data.sso.SsoLoginRequest
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.android_sdk.data.sso.SsoVerifyRequest
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.IrisErrorMessageResponse
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import com.draronor.android_sdk.repository.AuthRepository
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.errorText
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.sso.Provenance
import com.draronor.discoverykit.utils.AvatarsManager
import com.draronor.discoverykit.utils.friendlyError
import com.draronor.discoverykit.utils.UserAgent

import io.reactivex.disposables.Disposable

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

class LoginManager(val context: Context) : LoginManagerInterface {

    /**
     * Read at call time. login and login2 use it to choose their offline branch, and defaultError
     * uses it to pick its message.
     */
    private val connectivity = ConnectivityManager(context)
    var disposable: Disposable? = null
    val userDataManager = IrisUserDataManager(context)
    private val avatarsManager = AvatarsManager()

    /**
     * Overwrites name, password and id on the stored user. The username is left as is, and stored
     * users are looked up by username.
     */
    private fun replaceWith(irisUser: IrisUser, userInfo: IrisUserInfo) {
        irisUser.lastName = userInfo.lastName
        irisUser.firstName = userInfo.firstName
        irisUser.password = userInfo.password
        irisUser.userId = userInfo.userId
    }

    /**
     * Maps the login response's mode one-to-one onto the stored user's mode enum.
     */
    private fun toUserMode(mode: Mode): IrisUser.Mode {
        return when (mode) {
            Mode.MOBILE -> IrisUser.Mode.MOBILE
            Mode.TEMPORARY -> IrisUser.Mode.TEMPORARY
            Mode.SSO -> IrisUser.Mode.SSO
        }
    }

    /**
     * Applies the server's answer and fills defaults for missing settings: default video quality,
     * lesson codes DISABLED, no anonymising, platform access allowed. Desktop upload counts as
     * disabled only if featureControl is non-null and contains DISABLE_DESKTOP_UPLOAD. Teachstone
     * is true only for a non-null submission value other than NONE. The status is always set to
     * Online.
     */
    private fun setLoginResponse(irisUser: IrisUser, loginResponse: IrisLoginUser) {
        replaceWith(irisUser, loginResponse.user)
        irisUser.let {
            it.mode = loginResponse.authorization.mode?.let { mode -> toUserMode(mode) }
            it.authorizationKey = loginResponse.authorization.authorizationKey
            it.isTemporaryAuth = loginResponse.authorization.isTemporary ?: false
            it.password = irisUser.password
            it.authStatus = AuthStatus.Online
            it.limitVideoQuality = loginResponse.settings.maxVideoQuality ?: VideoQuality.default
            it.lessonCodeRequired =  loginResponse.settings.lessonCodes ?: IrisLoginSettings.SettingAvailability.DISABLED
            it.anonymisedRequired = loginResponse.settings.anonymise ?: false
            it.desktopUploadDisabled = loginResponse.settings.featureControl?.contains(IrisLoginSettings.FeatureControl.DISABLE_DESKTOP_UPLOAD) == true
            it.platformAccess = loginResponse.settings.platformAppAccess ?: true
            it.isTeachstone = loginResponse.settings.teachstoneSubmission != null && loginResponse.settings.teachstoneSubmission != IrisLoginSettings.TeachstoneSubmission.NONE
            it.salesArea = loginResponse.salesArea
        }
    }

    /**
     * Updates the record found by username, or creates one from the server's user info with a
     * non-null assertion. In both branches, a test login deletes the record instead of saving it,
     * but the updated object is still returned to the caller.
     */
    private suspend fun existingUserOrNew(loginResponse: IrisLoginUser, isTest: Boolean): IrisUser {
        return if (userDataManager.userBy(loginResponse.user.username) != null) {
            val user = userDataManager.userBy(loginResponse.user.username)!!
            setLoginResponse(user, loginResponse)
            if (isTest) {
                userDataManager.deleteUser(user)
            } else {
                userDataManager.saveUser(user)
            }
            user
        } else {
            val user = userDataManager.insertNew(loginResponse.user)!!
            setLoginResponse(user, loginResponse)
            if (isTest) {
                userDataManager.deleteUser(user)
            } else {
                userDataManager.saveUser(user)
            }
            user
        }
    }

    override suspend fun login2(username: String, password: String, isPersonalMode: Boolean, needsOnline: Boolean, isTest: Boolean, provenance: Provenance?): Result<IrisUser, Error> {
        IrisLogger.logInfo("LoginManager:login2: $username")
        // Offline: accept matching cached credentials, otherwise still try the server
        if (!connectivity.isCurrentlyConnected && !needsOnline) {
            val user = userDataManager.userBy(username)
            // The plain equality check works because a successful online login stores the entered
            // password on the local record.
            if (user != null && user.password == password) {
                return Result.ok(user)
            }
        }
        
        // The device mode and the optional provenance (sent as the provider's name) travel with
        // the request. The callback-based login sends neither.
        val mode = if(isPersonalMode) DeviceMode.PERSONAL else DeviceMode.SHARED
        
        val irisLoginRequest = IrisLoginRequest(username, password, mode, provenance?.let { IrisLoginRequest.Provenance(it.provider.name) })
        val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).login(irisLoginRequest, isTest )
        val loginResponse = result.data
        if (loginResponse != null) {
            // The password is set on the response's user before existingUserOrNew runs. That way
            // replaceWith copies it onto the local record for later offline checks.
            loginResponse.data.login.user.password = password
            loginResponse.data.login.user.avatar?.s3Uri?.url?.let { url ->
                avatarsManager.saveFile(loginResponse.data.login.user.userId, url, context)
            }
            return Result.ok(existingUserOrNew(loginResponse.data.login, isTest))
        } else {
            // Prefers the friendly form of a parsed server error. Otherwise it wraps the
            // repository message, which is asserted non-null.
            val error = result.irisError?.let { it.friendlyError } ?: Error(result.message!!)
            val loginError = Result.err(error)
            // Example: needsOnline is false, the server answers MAINTENANCE, and the cached
            // password matches, so the cached user is returned. A mismatch, no cached user, or any
            // other error message returns loginError.
            if (!needsOnline) {
                // During maintenance fall back to cached credentials
                return result.irisError?.let {irisError ->
                    when(irisError.errorMessage) {
                        IrisErrorMessage.MAINTENANCE -> {
                            val user = userDataManager.userBy(username)
                            if (user != null && user.password == password) {
                                Result.ok(user)
                            } else loginError
                        }
                        else -> loginError
                    }
                } ?: loginError
            }
            return loginError
        }
    }

    /**
     * Without an authorization key, no request is made and an error is returned at once. Otherwise
     * the repository data is cast to IrisUserResponse.
     */
    override suspend fun me(user: IrisUser): Result<IrisUserResponse, Error> {
        val authKey = user.authorizationKey ?: return Result.err(Error(""))
        val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).me(authKey)
        val userResponse = result.data
        return if (userResponse != null) {
            Result.ok(userResponse as IrisUserResponse)
        } else {
            val error = result.irisError?.let { it } ?: Error(result.message)
            Result.err(error)
        }
    }

    override suspend fun deleteUser(user: IrisUser) {
        userDataManager.deleteUser(user)
    }

    private fun toIrisUser(userInfo: IrisUserInfo) : IrisUser {
        return IrisUser(userInfo.userId,
            0,
            userInfo.username,
            userInfo.firstName,
            userInfo.lastName,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            true,
            null,
            null,
            null,
            null)
    }

    /**
     * Exchanges an SSO authorization code, with an optional id token, for a login. An unlinked
     * answer takes precedence and is returned as an UnlinkedException carrying that info and the
     * provider. A linked answer is stored as a non-test login before its avatar is saved. When
     * neither is present, the server or repository error is returned.
     */
    override suspend fun ssoLogin(authorizationCode: String, provider: SsoProvider, isPersonalMode: Boolean, idToken: String?): Result<IrisUser, Error> {
        IrisLogger.logInfo("LoginManager:ssoLogin: ${provider.name}")
        val mode = if(isPersonalMode) DeviceMode.PERSONAL else DeviceMode.SHARED
        val irisLoginRequest = SsoLoginRequest(authorizationCode, provider, mode, idToken)
        val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).ssoLogin(irisLoginRequest)
        val loginResponse = result.data?.ssoLogin

        if (loginResponse != null) {
            loginResponse.unlinked?.let { unlinkedInfo ->
                return Result.err(UnlinkedException(unlinkedInfo, provider))
            }
        }
        loginResponse?.linked?.let { loginResponse ->
            val user = existingUserOrNew(loginResponse, isTest = false)
            loginResponse.user.avatar?.s3Uri?.url?.let { url ->
                avatarsManager.saveFile(loginResponse.user.userId, url, context)
            }
            return Result.ok(user)
        } ?: run {
            val error = result.irisError?.let { it.friendlyError } ?: Error(result.message)
            return Result.err(error)
        }
    }

    /**
     * Returns the integrations list as received. With no data, the error uses the friendly server
     * text or the non-null-asserted repository message.
     */
    override suspend fun ssoIntegrations(): Result<ArrayList<SsoIntegration>, Error> {
        val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).ssoIntegrations()

        return result.data?.let { integrations ->
            Result.ok(integrations)
        } ?: run {
            val error = result.irisError?.let { it.friendlyError } ?: Error(result.message!!)
            Result.err(error)
        }
    }

    /**
     * A parsed server error is returned before the status is looked at. The authorization code is
     * passed to the repository separately from the shared token in the request body.
     */
    override suspend fun ssoVerify(authorizationCode: String, sharedToken: String): Result<Unit, Error> {
        IrisLogger.logInfo("LoginManager:ssoVerify")
        val ssoVerifyRequest = SsoVerifyRequest(sharedToken)
        val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).ssoVerify(ssoVerifyRequest, authorizationCode)

        result.irisError?.let { error ->
            return Result.err(error)
        } ?: run {
            // A failure without a parsed error body (no connection, an unknown reply) fails too.
            return if (result.status == Status.SUCCESS) Result.ok(Unit) else Result.err(Error(result.message))
        }
    }

    /**
     * The callback form of password login. If the device is offline and needsOnline is true,
     * callbackError runs immediately on the caller's thread. In every other case the server is
     * tried in a GlobalScope coroutine, with no cached-credential fallback.
     */
    override fun login(username: String, password: String, callbackOk: (user: IrisUser) -> Unit, callbackError: (error: Error) -> Unit, needsOnline: Boolean, isTest: Boolean) {
        IrisLogger.logInfo("LoginManager:login: $username")

        val irisLoginRequest = IrisLoginRequest(username, password)

        if (!connectivity.isCurrentlyConnected && needsOnline) {
            callbackError(loginError())
            return
        } else {
            GlobalScope.launch {
                val result = AuthRepository(AtlasAPIBuilder.getInstance(context).api(UserAgent.userAgentString), ResponseHandler(), context).login(irisLoginRequest, isTest)
                val loginResponse = result.data
                // Errors are delivered on the main dispatcher, and the coroutine ends there.
                if (loginResponse == null) {
                    withContext(Dispatchers.Main) {
                        val error = result.irisError?.let { it.friendlyError } ?: Error(result.message!!)
                        callbackError(error)
                    }
                    return@launch
                }

                loginResponse.data.login.user.password = password
                loginResponse.data.login.user.avatar?.s3Uri?.url?.let { url ->
                    avatarsManager.saveFile(loginResponse.data.login.user.userId, url, context)
                }
                val user: IrisUser
                // For a known username, the stored record is refreshed from the response, given
                // the entered password and Online status, and then saved.
                if (userDataManager.userExist(loginResponse.data.login.user.username)) {
                    user = userDataManager.userBy(loginResponse.data.login.user.username)!!
                    replaceWith(user, loginResponse.data.login.user)
                    setLoginResponse(user, loginResponse.data.login)
                    user.let {
                        it.password = password
                        it.authStatus = AuthStatus.Online
                        it.limitVideoQuality = loginResponse.data.login.settings.maxVideoQuality ?: VideoQuality.default
                        it.salesArea = loginResponse.data.login.salesArea
                        it.anonymisedRequired = loginResponse.data.login.settings.anonymise ?: false

                        userDataManager.saveUser(it)
                    }
                } else {
                    // If insertNew returns null, the failure goes to callbackError, and callbackOk
                    // is not called.
                    user = userDataManager.insertNew(loginResponse.data.login.user) ?: run {
                        withContext(Dispatchers.Main) {
                            val error = result.irisError?.let { it.friendlyError } ?: Error(result.message!!)
                            callbackError(error)
                        }
                        return@launch
                    }
                    user.authStatus = AuthStatus.Online
                    setLoginResponse(user, loginResponse.data.login)
                    userDataManager.saveUser(user)
                }

                // The success callback also runs on the main dispatcher, after the record has been
                // saved.
                withContext(Dispatchers.Main) {
                    callbackOk(user)
                }
            }
        }
    }

    /**
     * Parses an error body as IrisErrorMessageResponse and uses its errorText. A missing body, a
     * missing message or a JsonSyntaxException all fall back to defaultError.
     */
    private fun loginError(errorBody: ResponseBody? = null) : Error  {
        return if (errorBody != null) {
            try {
                val irisError = Gson().fromJson(errorBody.charStream(), IrisErrorMessageResponse::class.java)
                irisError.message?.errorText?.let {
                    Error(it)
                } ?: run {
                    defaultError()
                }
            } catch (error: JsonSyntaxException) {
                defaultError()
            }
        } else {
            defaultError()
        }
    }

    /**
     * Picks between the general login error and the no-connection string by checking connectivity
     * at the moment of the call.
     */
    fun defaultError(): Error {
        return if (connectivity.isCurrentlyConnected) {
            Error(context.resources.getString(R.string.error_login))
        } else {
            Error(context.resources.getString(R.string.error_login_no_internet_connection))
        }
    }
}
