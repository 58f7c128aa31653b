package com.draronor.discoverykit.usecases.login

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.databinding.DialogLoginUsernameBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.sso.SSOProvidersListView
import com.draronor.discoverykit.usecases.sso.SSOProvidersListViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.jetbrains.anko.bundleOf

class LoginFragment : BaseFragment() {

    private var _binding: DialogLoginUsernameBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws on
     * the null.
     */
    private val binding get() = _binding!!
    private var isPersonalMode = false
    override fun getToolbarTitleId() = R.string.login_view_title
    private var user: IrisUser? = null

    private lateinit var viewModel: LoginViewModel
    private val disposables = CompositeDisposable()
    val ssoViewModel =
        SSOProvidersListViewModel(DraroNorApplication.instance as Application)

    val result = MutableLiveData<IrisUser>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogLoginUsernameBinding.inflate(inflater, container, false)
        val root: LinearLayout = binding.root

        setHasOptionsMenu(true)

        ssoViewModel.authInit(this, isPersonalMode)

        // The handler reads viewModel, which is assigned in onViewCreated; results are delivered
        // to the activity's lifecycle, not the view's.
        ssoViewModel.result.observe(requireActivity()) { result ->
            when (result) {
                is Result.Ok -> viewModel.userSsoAuthenticated(result.value)
                is Result.Err -> viewModel.userSsoError(result.error)
            }
        }

        binding.ssoCompose.setContent {
            Column (modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.margin)), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                LoginView(viewModel, user?.username, navigation)
                // Several SsoName values share one provider (prod, localhost and alternate
                // variants). Names not listed fall to the empty else branch and start no
                // authorization.
                SSOProvidersListView(ssoViewModel = ssoViewModel) { sso ->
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
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModel.setPersonalMode(isPersonalMode)
        // Both keys are present only when create received a non-null user; otherwise arguments is
        // null and both values are null.
        user = arguments?.getSerializable("user") as? IrisUser
        val ssoLoginRequired: SsoLoginRequired? =
            arguments?.getSerializable("sso_required") as? SsoLoginRequired
        // Bindings and the result subscription are set up before viewModel.onViewCreated, so
        // values it emits while starting are observed.
        setupBindings()
        // Rx results are bridged to LiveData with postValue, which accepts calls from any thread.
        disposables.add(viewModel.result.subscribe { result.postValue(it) })
        viewModel.onViewCreated(user, ssoLoginRequired)
    }

    override fun onRefresh() {
        super.onRefresh()
        ssoViewModel.refreshSsoIntegrations()
    }

    override fun onBackPressed() {
        // With a preset user, or when no next step is showing, back leaves the screen; otherwise
        // it returns to the previous login step.
        if (user != null || viewModel.showNextStep.value != true) {
            super.onBackPressed()
        } else {
            viewModel.goBack()
        }
    }

    fun setupBindings() {
        compositeDisposable.add(viewModel.usernameTxtDisabled.observeOn(AndroidSchedulers.mainThread())
            .subscribe { })
        compositeDisposable.add(viewModel.usernameText.observeOn(AndroidSchedulers.mainThread())
            .subscribe { })
        viewModel.ssoOnlyProviders.observe(viewLifecycleOwner) {
            // A null or empty list leaves the provider list unfiltered.
            if (!it.isNullOrEmpty()) ssoViewModel.filterSso(it)
        }
    }

    companion object {
        fun create(
            personalMode: Boolean,
            user: IrisUser? = null,
            ssoLoginRequired: SsoLoginRequired? = null
        ): LoginFragment {
            val loginFragment = LoginFragment()
            // sso_required is bundled only alongside a user; with a null user no arguments are set
            // and ssoLoginRequired is dropped.
            if (user != null) {
                loginFragment.arguments =
                    bundleOf(Pair("user", user), Pair("sso_required", ssoLoginRequired))
            }
            // Personal mode goes into a plain field rather than the arguments Bundle, so only
            // instances built by create carry it.
            loginFragment.isPersonalMode = personalMode
            return loginFragment
        }
    }
}
