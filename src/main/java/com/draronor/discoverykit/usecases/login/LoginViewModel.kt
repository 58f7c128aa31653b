/*
 * Runs a login screen: it checks the username, calls the login manager off the main thread, and
 * reports progress, errors, step changes and the logged-in user through LiveData and Rx subjects.
 * onViewCreated sets up the screen from an optional known user and an optional SSO requirement,
 * and keeps the region name up to date. login checks the username pattern, then performLogin runs
 * on GlobalScope. A success goes through verifySsoAccount when provenance is set; otherwise it is
 * emitted directly on result. userSsoError can set provenance after an unlinked-account error, so
 * the next successful login goes through SSO verification.
 */
package com.draronor.discoverykit.usecases.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.data.login.LoginManagerInterface
import com.draronor.discoverykit.data.login.UnlinkedException
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName
import com.draronor.discoverykit.usecases.sso.Provenance
import com.draronor.discoverykit.utils.IrisFriendlyError
import io.reactivex.Notification
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.regex.Pattern

class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val loginManager: LoginManagerInterface = LoginManager(application)
    /**
     * Compiled once; login uses matches(), so the whole username must fit the pattern, not just
     * part of it.
     */
    private val patternUsername: Pattern = Pattern.compile(REG_EXP_USERNAME)
    /**
     * Read on each login attempt and passed to login2, so a change takes effect on the next
     * attempt.
     */
    var isPersonalMode = false
    /**
     * As a PublishSubject it emits each logged-in user only to subscribers attached at that
     * moment; a later subscriber gets no earlier user.
     */
    var result: PublishSubject<IrisUser> = PublishSubject.create()

    // Subject used to disable username text input
    var usernameTxtDisabled: BehaviorSubject<Boolean> = BehaviorSubject.create()

    // Subject used to set the username text
    var usernameText: BehaviorSubject<String> = BehaviorSubject.create()

    private val _regionName = MutableLiveData("")
    val regionName: LiveData<String> = _regionName

    private val _showProgressBar = MutableLiveData<Boolean>()
    val showProgressBar: LiveData<Boolean> get() = _showProgressBar

    private val _showNextStep = MutableLiveData<Boolean>()
    val showNextStep: LiveData<Boolean> get() = _showNextStep

    private val _errorText = MutableLiveData<String?>()
    val errorText: LiveData<String?> get() = _errorText

    private val _ssoOnlyProviders = MutableLiveData<List<SsoName>>()
    val ssoOnlyProviders: LiveData<List<SsoName>> get() = _ssoOnlyProviders

    /**
     * When non-null, a successful password login is followed by SSO verification using this
     * value's sharedToken.
     */
    var provenance: Provenance? = null
    private var requireSso: SsoLoginRequired? = null

    fun onViewCreated(
        user: IrisUser?,
        requireSso: SsoLoginRequired?,
    ) {
        // A known user skips the username step: the next step is shown and the username field is
        // filled and locked.
        if (user != null) {
            _showNextStep.postValue(true)
        }
        usernameTxtDisabled.onNext(user != null)
        user?.username?.let {
            usernameText.onNext(it)
        }
        _regionName.postValue(
            IrisRegionManager.getInstance(getApplication<Application>()).currentRegion.getName(),
        )
        // The observer has no lifecycle owner, so it keeps updating regionName on every region
        // change from this point on.
        IrisRegionManager.getInstance(getApplication<Application>()).liveCurrentRegion.observeForever {
            _regionName.postValue(it!!.getName())
        }
        this.requireSso = requireSso
        if (requireSso != null) {
            // This uses setValue rather than postValue, so onViewCreated must run on the main
            // thread.
            _ssoOnlyProviders.value = requireSso.providers
            _errorText.postValue(getApplication<DraroNorApplication>().getString(R.string.login_sso_only))
        }
    }

    sealed class LoginException(message: String) : Exception(message) {
        object InvalidCharactersUsername : LoginException("Characters invalid in username")
    }

    fun login(
        username: String,
        password: String,
    ) {
        // For example, "john doe" is rejected because a space is not in the allowed set, and no
        // network call is made.
        if (!patternUsername.matcher(username).matches()) {
            _showProgressBar.postValue(false)
            // The message shown is the exception's fixed text, "Characters invalid in username".
            val error = Notification.createOnError<String>(LoginException.InvalidCharactersUsername)
            _errorText.postValue(error.error!!.localizedMessage)
            return
        }
        // Every result branch in performLogin hides the progress bar again.
        _showProgressBar.postValue(true)
        GlobalScope.launch {
            performLogin(username, password)
        }
    }

    /**
     * Only emptiness is checked here; the character check waits until login.
     */
    fun goToNextStep(username: String) {
        if (username.isEmpty()) {
            _errorText.postValue(getApplication<DraroNorApplication>().getString(R.string.login_no_username))
            return
        }
        _errorText.postValue(null)
        _showNextStep.postValue(true)
    }

    fun goBack() {
        _showNextStep.postValue(false)
    }

    private suspend fun performLogin(
        username: String,
        password: String,
    ) {
        val res =
            loginManager.login2(
                username = username,
                password = password,
                isPersonalMode = isPersonalMode,
                provenance = provenance,
            )
        when (res) {
            is Result.Ok -> {
                val currentProvenance = provenance
                if (currentProvenance != null) {
                    verifySsoAccount(currentProvenance.sharedToken, res.value)
                } else {
                    _showProgressBar.postValue(false)
                    // A temporary authorization counts as a failure: the user is not emitted, and
                    // an error is shown instead.
                    if (res.value.isTemporaryAuth) {
                        _errorText.postValue(
                            getApplication<DraroNorApplication>().getString(R.string.iris_error_temporary_authorizations),
                        )
                    } else {
                        result.onNext(res.value)
                    }
                }
            }

            is Result.Err -> {
                // If remainingAttemps is 3, the login_num_attemps string is formatted with 3 and
                // appended after the error message below; if it is absent, an empty suffix is
                // used.
                val numAttemps = (res.error as? IrisFriendlyError)?.loginError?.invalidLogin?.remainingAttemps?.let {
                    getApplication<DraroNorApplication>().getString(R.string.login_num_attemps).format(it)
                } ?: ""
                val requiredSso = (res.error as? IrisFriendlyError)?.requireSso
                if (requiredSso != null) {
                    _errorText.postValue(getApplication<DraroNorApplication>().getString(R.string.iris_error_sso_login))
                    _showProgressBar.postValue(false)
                    // The stored requirement and the provider list are updated on the main
                    // dispatcher, away from the GlobalScope thread this runs on.
                    MainScope().launch {
                        requireSso = SsoLoginRequired(requiredSso.any, requiredSso.providers)
                        _ssoOnlyProviders.postValue(
                            requiredSso.providers,
                        )
                    }
                } else {
                    _showProgressBar.postValue(false)
                    // If the error has no localized message, null is posted, which clears any
                    // error text.
                    _errorText.postValue(
                        (res.error as Error).localizedMessage?.let {
                            "$it $numAttemps"
                        },
                    )
                }
            }
        }
    }

    private suspend fun verifySsoAccount(
        token: String,
        irisUser: IrisUser,
    ) {
        // The user is emitted only when an authorization key exists and ssoVerify succeeds;
        // a failed verification shows its error, and without a key nothing is emitted.
        irisUser.authorizationKey?.let { authorizationKey ->
            when (val verified = loginManager.ssoVerify(authorizationKey, token)) {
                is Result.Ok -> result.onNext(irisUser)
                is Result.Err -> _errorText.postValue(verified.error.localizedMessage)
            }
        }
        // This runs on every path, including when the user has no authorization key.
        _showProgressBar.postValue(false)
    }

    /**
     * Used when an external SSO flow has already produced the user, so no verification step runs
     * here.
     */
    fun userSsoAuthenticated(user: IrisUser) {
        result.onNext(user)
        _showProgressBar.postValue(false)
    }

    fun userSsoError(error: Throwable) {
        if (error is UnlinkedException) {
            _errorText.postValue(getApplication<DraroNorApplication>().getString(R.string.login_dialog_sso_unlinked))
            // Storing this provenance means the next successful login runs verifySsoAccount. The
            // progress bar is not changed here.
            provenance = Provenance(error.provider, error.unlinked.sharedSecret)
        } else {
            _errorText.postValue(error.localizedMessage)
        }
    }
}

/**
 * The ^…$ anchors and the + quantifier mean an empty username never matches.
 */
private const val REG_EXP_USERNAME = "^[A-Za-z0-9._%+-@.']+$"
