/*
 * Loads, filters and runs single sign-on for a login screen. On creation it fetches the SSO
 * integrations in the background, sorts them and publishes them to Compose state, reapplying any
 * saved name filter. authInit must run before refreshSsoIntegrations or ssoAuthorization, because
 * both use the SsoAuth it creates for a fragment. ssoAuthorization runs the provider flow, logs in
 * through LoginManager and posts the outcome to the result LiveData. ssoGoogleAuth starts Google
 * one-tap sign-in and hands the returned intent to a launcher supplied by the caller.
 */
package com.draronor.discoverykit.usecases.sso

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.draronor.android_sdk.data.sso.SsoAuth
import com.draronor.android_sdk.data.sso.SsoAuthImpl
import com.draronor.android_sdk.data.sso.SsoIntegration
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.common.getOrElse
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.sso.Sso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class SSOProvidersListViewModel(application: Application) : AndroidViewModel(application) {


    private val loginManager = LoginManager(application)
    /**
     * Unlike viewModelScope, this scope is not cancelled when the ViewModel is cleared.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)


    /**
     * The UI reads this state, and the code always replaces the whole list rather than changing it
     * in place.
     */
    var ssoList: MutableState<List<SsoIntegration>> = mutableStateOf(emptyList())
        private set
    var personalMode: Boolean = false

    /**
     * Accessing this before authInit throws UninitializedPropertyAccessException.
     */
    private lateinit var ssoAuth: SsoAuth
    val result = MutableLiveData<Result<IrisUser, Throwable>>()

    /**
     * Null means no filter; once set, every later fetch keeps only these names.
     */
    private var filteredProviders: List<SsoName>? = null

    init {
        getSsoIntegrations()
    }

    fun authInit(fragment: Fragment, personalMode: Boolean) {
        ssoAuth = SsoAuthImpl(fragment, Sso.config)
        this.personalMode = personalMode
    }

    fun refreshSsoIntegrations() {
        getSsoIntegrations()
        // The fetch above is only launched, so the config is updated before the new list arrives.
        ssoAuth.config = Sso.config
    }

    fun filterSso(providers: List<SsoName>) {
        filteredProviders = providers
        // This narrows the list currently shown, so filtering by [A, B] and then [A, C] leaves
        // only A until the next fetch brings C back.
        ssoList.value = ssoList.value.filter { providers.contains(it.name) }
    }

    private fun getSsoIntegrations() {
        defaultScope.launch {
            // A failed fetch shows an empty list rather than an error.
            val ssos = loginManager.ssoIntegrations().getOrElse { ArrayList<SsoIntegration>() }
            // Within the same ordering, 'Other institution' entries come last
            val sorted = ssos.sortedWith(compareBy({ it.listingOrdering }, { it.isOtherInstitution }))
            ssoList.value = filteredProviders?.let { providers ->
                sorted.filter { it.name in providers }
            }
                ?: sorted
        }
    }

    /**
     * The isPersonalMode argument is used, not the personalMode field. Any exception becomes
     * Result.err, so observers get a value on both success and failure.
     */
    fun ssoAuthorization(provider: SsoProvider, isPersonalMode: Boolean) {
        IrisLogger.logInfo("ssoAuthorization: ${provider.name} isPersonalMode: $isPersonalMode")
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val auth = ssoAuth.authorization(provider, false)
                val res = loginManager.ssoLogin(
                    auth,
                    provider,
                    isPersonalMode,
                )
                IrisLogger.logInfo("ssoAuthorization: completed: ${res.mapError { it.message }}")
                // postValue is used because this runs on a background dispatcher.
                result.postValue(res)
            } catch (e: Exception) {
                result.postValue(Result.err(e))
            }
        }
    }

    /**
     * This only starts sign-in; the chosen credential comes back through the launcher's result
     * callback.
     */
    suspend fun ssoGoogleAuth(activity: Activity, launcher: ActivityResultLauncher<IntentSenderRequest>) {
        val oneTapClient = Identity.getSignInClient(activity)
        val signInRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .setFilterByAuthorizedAccounts(false)
                    .build()
            )
            .setAutoSelectEnabled(true)
            .build()
        try {
            val result = oneTapClient.beginSignIn(signInRequest).await()

            launcher.launch(IntentSenderRequest.Builder(result.pendingIntent).build())
        } catch (ex: Exception) {
            // On failure, such as no eligible account, the error is only logged and the function
            // returns normally.
            Log.d("SSO", ex.message.toString())
        }
    }

    companion object {
        val TAG = "SSOProvidersListViewModel"
    }
}
