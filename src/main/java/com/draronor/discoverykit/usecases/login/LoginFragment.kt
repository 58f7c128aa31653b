/*
 * Runs a two-step username-then-password login screen together with a list of single sign-on
 * providers, all inside one fragment. The fragment builds a LoginViewModel in onViewCreated, and
 * SSO results from SSOProvidersListViewModel are forwarded into it. It relays each user the view
 * model emits through its own result LiveData. Compose content renders LoginView above
 * SSOProvidersListView. LoginView reads the view model's LiveData and shows UsernameStepView or
 * PasswordStepView depending on showNextStep, and sends typed credentials back through
 * goToNextStep and login.
 */
package com.draronor.discoverykit.usecases.login

import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.compose.IrisButton
import com.draronor.discoverykit.compose.IrisButtonType
import com.draronor.discoverykit.compose.IrisPasswordTextField
import com.draronor.discoverykit.compose.IrisTextField
import com.draronor.discoverykit.compose.IrisTextFieldColors
import com.draronor.discoverykit.compose.irisTypography
import com.draronor.discoverykit.compose.getColor
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.databinding.DialogLoginUsernameBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.forgotPassword.ForgotPasswordFragment
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionFragment
import com.draronor.discoverykit.usecases.sso.SSOProvidersListView
import com.draronor.discoverykit.usecases.sso.SSOProvidersListViewModel
import com.draronor.discoverykit.utils.NavFragments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.bundleOf

class LoginFragment : BaseFragment() {

    private var _binding: DialogLoginUsernameBinding? = null
    /**
     * Non-null accessor for the view binding; it throws if read before onCreateView assigns
     * _binding or after onDestroyView clears it.
     */
    private val binding get() = _binding!!
    /**
     * Set only by create() on the instance and never stored in the arguments bundle, so an
     * instance built any other way keeps false.
     */
    private var isPersonalMode = false
    override val toolbarTitleId: Int? get() = R.string.login_view_title
    /**
     * Filled from the "user" argument in onViewCreated; null when the fragment was created without
     * a user.
     */
    private var user: IrisUser? = null

    private lateinit var viewModel: LoginViewModel
    private val disposables = CompositeDisposable()
    /**
     * Built directly as a property rather than through ViewModelProvider, so each fragment
     * instance gets its own SSO view model.
     */
    val ssoViewModel =
        SSOProvidersListViewModel(DraroNorApplication.instance as Application)

    /**
     * Receives every user emitted by viewModel.result via postValue, so the value reaches
     * observers on the main thread whatever thread the emission came from.
     */
    val result = MutableLiveData<IrisUser>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogLoginUsernameBinding.inflate(inflater, container, false)
        val root: LinearLayout = binding.root

        setHasOptionsMenu(true)

        // SSO auth is initialised with this fragment and the local personal-mode flag before its
        // result is observed below.
        ssoViewModel.authInit(this, isPersonalMode)

        // The handler reads viewModel, which is assigned in onViewCreated; results are delivered
        // while this view lives.
        ssoViewModel.result.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Result.Ok -> viewModel.userSsoAuthenticated(result.value)
                is Result.Err -> viewModel.userSsoError(result.error)
            }
        }

        binding.ssoCompose.setContent {
            Column (modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.margin)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                // The stored user's username seeds the username field. LoginView reads viewModel's
                // LiveData when the content composes, so viewModel must already be assigned by
                // then.
                LoginView(viewModel, user?.username, navigation)
                // Maps each tapped SsoName to an SsoProvider, and several names share one
                // provider, e.g. GOOGLE and GOOGLE_LOCALHOST both start Google. Names not listed
                // hit the else branch and do nothing. Every branch passes
                // ssoViewModel.personalMode, not the fragment's isPersonalMode field.
                SSOProvidersListView(viewModel = ssoViewModel) { sso ->
                    when (sso) {
                        SsoName.LEIDEN -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Leiden,
                            ssoViewModel.personalMode
                        )

                        SsoName.AUCKLAND, SsoName.AUCKLAND_PROD -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Auckland,
                            ssoViewModel.personalMode
                        )

                        SsoName.VIA -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Via,
                            ssoViewModel.personalMode
                        )

                        SsoName.TEACH_FIRST, SsoName.TEACH_FIRST_PROD -> ssoViewModel.ssoAuthorization(
                            SsoProvider.TeachFirst,
                            ssoViewModel.personalMode
                        )

                        SsoName.GOOGLE, SsoName.GOOGLE_LOCALHOST -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Google,
                            ssoViewModel.personalMode
                        )

                        SsoName.MICROSOFT -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Microsoft,
                            ssoViewModel.personalMode
                        )

                        SsoName.APPLE, SsoName.APPLE_REAL -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Apple,
                            ssoViewModel.personalMode
                        )

                        SsoName.TARTU -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Tartu,
                            ssoViewModel.personalMode
                        )

                        SsoName.SURFCONEXT -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Surfconext,
                            ssoViewModel.personalMode
                        )
                        SsoName.WINDESHEIM -> ssoViewModel.ssoAuthorization(
                            SsoProvider.Windesheim,
                            ssoViewModel.personalMode
                        )

                        else -> {}
                    }
                }
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference once the view is gone, so the binding accessor fails from
        // here on instead of holding a destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the same LoginViewModel instance is returned after a
        // configuration change.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Copied before viewModel.onViewCreated runs, so the view model knows the mode when it
        // starts.
        viewModel.isPersonalMode = isPersonalMode
        // The keys "user" and "sso_required" must match the ones create() puts into the bundle.
        user = arguments?.getSerializable("user") as? IrisUser
        val ssoLoginRequired: SsoLoginRequired? =
            arguments?.getSerializable("sso_required") as? SsoLoginRequired
        setupBindings()
        // The subscription is kept in disposables, and every user from viewModel.result is
        // re-posted to this fragment's result LiveData.
        disposables.add(viewModel.result.subscribe { result.postValue(it) })
        // Called last, after setupBindings and the result subscription, so all listeners are in
        // place before the view model starts with the user and the SSO requirement.
        viewModel.onViewCreated(user, ssoLoginRequired)
    }

    override fun onRefresh() {
        super.onRefresh()
        // Pull-to-refresh reloads the list of SSO integrations.
        ssoViewModel.refreshSsoIntegrations()
    }

    override fun onBackPressed() {
        // If a user was supplied, or the username step is showing, back leaves the screen as
        // usual. Only on the password step without a supplied user does it call goBack, which
        // returns to the username step.
        if (user != null || viewModel.showNextStep.value != true) {
            super.onBackPressed()
        } else {
            viewModel.goBack()
        }
    }

    /**
     * Hooks the view model's streams to this view. ssoOnlyProviders is observed with the view
     * lifecycle; a non-empty list narrows the SSO list, while null or empty leaves it untouched.
     */
    fun setupBindings() {
        compositeDisposable.add(viewModel.usernameTxtDisabled.observeOn(AndroidSchedulers.mainThread())
            .subscribe { })
        compositeDisposable.add(viewModel.usernameText.observeOn(AndroidSchedulers.mainThread())
            .subscribe { })
        viewModel.ssoOnlyProviders.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) ssoViewModel.filterSso(it)
        }
    }

    companion object {
        /**
         * Builds the fragment with its login mode and optional pre-known user.
         */
        fun create(
            personalMode: Boolean,
            user: IrisUser? = null,
            ssoLoginRequired: SsoLoginRequired? = null
        ): LoginFragment {
            val loginFragment = LoginFragment()
            // Arguments are attached only when a user is given, so a ssoLoginRequired passed
            // without a user is dropped and onViewCreated reads null for both.
            if (user != null) {
                loginFragment.arguments =
                    bundleOf(Pair("user", user), Pair("sso_required", ssoLoginRequired))
            }
            loginFragment.isPersonalMode = personalMode
            return loginFragment
        }
    }
}

@Composable
fun LoginView(
    viewModel: LoginViewModel,
    existingUsername: String?,
    navigation: NavFragments
) {
    // rememberSaveable keeps typed text across recreation. existingUsername only sets the initial
    // username, so a later change to the parameter does not overwrite what was typed.
    var password by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf(existingUsername ?: "") }
    // Has no initial value, so it is null until the view model posts an error, and the step views
    // show no error text while it is null.
    val error by viewModel.errorText.observeAsState()
    val regionName by viewModel.regionName.observeAsState("")
    val showProgress by viewModel.showProgressBar.observeAsState(false)
    val showNextStep by viewModel.showNextStep.observeAsState(false)

    val focusManager: FocusManager = LocalFocusManager.current
    val passwordFocusRequester = remember { FocusRequester() }
    // The progress indicator and the current step are both children of this Box, so the step view
    // is drawn on top of the centred spinner rather than replacing it.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        if (showProgress) {
            CircularProgressIndicator(
                color = colorResource(id = R.color.irisBlue),
                modifier = Modifier.size(48.dp)
            )
        }
        // showNextStep chooses the step. In both steps the username state is shared, so the name
        // typed on the first step is what the password step shows and what login sends.
        if (showNextStep) {
            PasswordStepView(
                username = username,
                password = password,
                regionName = regionName,
                onPasswordChanged = { password = it },
                onLogin = {
                    focusManager.clearFocus()
                    viewModel.login(username, password)
                },
                onRegion = {
                    focusManager.clearFocus()
                    navigation.add(RegionFragment())
                },
                onForgot = {
                    focusManager.clearFocus()
                    navigation.add(ForgotPasswordFragment())
                },
                error = error,
                focusRequester = if (existingUsername == null) passwordFocusRequester else null
            )
        } else {
            UsernameStepView(
                username = username,
                regionName = regionName,
                onUsernameChanged = { username = it },
                onNext = { viewModel.goToNextStep(username) },
                onRegion = {
                    focusManager.clearFocus()
                    navigation.add(RegionFragment())
                },
                error = error
            )
        }
    }
}

@Composable
fun UsernameStepView(
    username: String,
    regionName: String,
    onUsernameChanged: (String) -> Unit,
    onNext: () -> Unit,
    onRegion: () -> Unit,
    error: String?
) {
    // Orientation picks the layout: in landscape the Next button sits in the row beside the field,
    // in portrait it spans the full width below the row.
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_smaller)),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_smaller))) {
            // weight(1f) lets the field take the row width left over after the buttons.
            IrisTextField(
                value = username,
                onValueChange = onUsernameChanged,
                colors = IrisTextFieldColors(),
                keyboardActions = KeyboardActions(
                    onNext = { onNext() },
                ),
                label = {
                    Text(text = stringResource(id = R.string.login_email))
                },
                modifier = Modifier.weight(1f)
            )
            if (isLandscape) {
                IrisButton(
                    text = stringResource(id = R.string.login_next),
                    onClick = { onNext() },
                    type = IrisButtonType.GREEN,
                )
            }
            // The label is the region title string, then ": ", then regionName. Because regionName
            // starts as "" in LoginView, the label ends with ": " until a name arrives.
            IrisButton(
                type = IrisButtonType.BLUE,
                text = stringResource(id = R.string.region_settings_tittle) + ": " + regionName,
                onClick = {
                    onRegion()
                })
        }
        if (!isLandscape) {
            IrisButton(
                text = stringResource(id = R.string.login_next),
                onClick = {
                    onNext()
                },
                type = IrisButtonType.GREEN,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // The error line appears only while the view model's errorText holds a value.
        if (error != null) {
            Text(
                text = error,
                color = colorResource(id = R.color.irisRed),
                style = irisTypography.body1,
            )
        }
    }
}

@Composable
fun PasswordStepView(
    username: String,
    password: String,
    regionName: String,
    onPasswordChanged: (String) -> Unit,
    onLogin: () -> Unit,
    onRegion: () -> Unit,
    onForgot: () -> Unit,
    error: String?,
    focusRequester: FocusRequester?
) {
    // The same landscape check as UsernameStepView decides where the login button goes.
    val configuration = LocalConfiguration.current
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Focus the password field once when this step is first shown
    LaunchedEffect(key1 = Unit, block = {
        focusRequester?.requestFocus()
    })
    Column(
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_smaller)),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.margin_smaller)),
            verticalAlignment = Alignment.Bottom,
        ) {
            // weight(1f) on the read-only username pushes the region button to the end of the row.
            Text(
                text = username,
                modifier = Modifier.weight(1f),
                color = getColor(android.R.attr.textColorPrimary)
            )
            IrisButton(
                type = IrisButtonType.BLUE,
                text = stringResource(
                    id = R.string.region_settings_tittle
                ) + ": " + regionName,
                onClick = { onRegion() }
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Done on the keyboard runs the same onLogin as the buttons, which clears focus and
            // calls viewModel.login with the current username and password.
            IrisPasswordTextField(
                value = password,
                onValueChange = onPasswordChanged,
                label = {
                    Text(text = stringResource(id = R.string.login_password))
                },
                keyboardActions = KeyboardActions(
                    onDone = {
                        onLogin()
                    }
                ),
                modifier = Modifier.then(if (focusRequester != null) {
                    Modifier.focusRequester(focusRequester)
                } else {
                    Modifier
                }).then(if (isLandscape) {
                    Modifier.weight(1f)
                } else {
                    Modifier.fillMaxWidth()
                })
            )
            if (isLandscape) {
                IrisButton(
                    text = stringResource(id = R.string.login_dialog_login_button),
                    onClick = {
                        onLogin()
                    },
                    type = IrisButtonType.GREEN,
                )
            }
        }
        if (!isLandscape) {
            IrisButton(
                text = stringResource(id = R.string.login_dialog_login_button),
                onClick = {
                    onLogin()
                },
                type = IrisButtonType.GREEN,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // A transparent background and empty content padding make the forgot-password action read
        // as a blue text link aligned with the column's start edge.
        TextButton(
            onClick = onForgot,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.Transparent,
                contentColor = colorResource(id = R.color.irisBlue)
            ),
            contentPadding = PaddingValues()
        ) {
            Text(
                text = stringResource(id = R.string.login_forgot_password),
                style = MaterialTheme.typography.button
            )
        }
        // Same error line as the username step, shown below the forgot-password link.
        if (error != null) {
            Text(
                text = error,
                color = colorResource(id = R.color.irisRed),
                style = irisTypography.body1,
            )
        }
    }
}
