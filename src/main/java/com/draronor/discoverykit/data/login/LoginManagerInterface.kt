/*
 * Declares the login operations a manager must provide. One login reports through success and
 * error lambdas. Suspend functions return Result values with Error as the failure type for
 * password login, SSO integration listing, verification and login, user lookup through me, and
 * user deletion.
 */
package com.draronor.discoverykit.data.login

import com.draronor.android_sdk.data.sso.SsoIntegration
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.android_sdk.data.user.IrisUserResponse
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.sso.Provenance

import java.util.ArrayList

interface LoginManagerInterface {
    fun login(
        username: String,
        password: String,
        callbackOk: (IrisUser) -> Unit,
        callbackError: (Error) -> Unit,
        needsOnline: Boolean = false,
        isTest: Boolean = false,
    )

    /**
     * Unlike login, needsOnline defaults to true here, so callers that omit it get different
     * behaviour from the two methods.
     */
    suspend fun login2(
        username: String,
        password: String,
        isPersonalMode: Boolean = false,
        needsOnline: Boolean = true,
        isTest: Boolean = false,
        provenance: Provenance? = null,
    ): Result<IrisUser, Error>

    suspend fun deleteUser(user: IrisUser)

    suspend fun ssoIntegrations(): Result<ArrayList<SsoIntegration>, Error>
    suspend fun ssoVerify(authorizationCode: String, sharedToken: String): Result<Unit, Error>
    suspend fun ssoLogin(
        authorizationCode: String,
        provider: SsoProvider,
        isPersonalMode: Boolean,
        idToken: String? = null,
    ): Result<IrisUser, Error>

    suspend fun me(user: IrisUser): Result<IrisUserResponse, Error>
}
