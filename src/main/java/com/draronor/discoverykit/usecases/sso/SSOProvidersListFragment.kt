package com.draronor.discoverykit.usecases.sso

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.draronor.android_sdk.data.sso.SsoName
import com.draronor.android_sdk.data.sso.SsoProvider
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.databinding.FragmentSsoListBinding
import com.draronor.discoverykit.utils.Cookies

class SSOProvidersListFragment : BaseFragment() {

    private var _binding: FragmentSsoListBinding? = null
    /**
     * Valid only after onCreateView has inflated the binding. Reading it earlier throws.
     */
    private val binding get() = _binding!!

    /**
     * Must be assigned before onCreateView runs. Only create assigns it.
     */
    lateinit var viewModel: SSOProvidersListViewModel
    companion object {
        fun create(
            viewModel: SSOProvidersListViewModel = SSOProvidersListViewModel(DraroNorApplication.getInstance() as Application),
                   isPersonalMode: Boolean
        ): SSOProvidersListFragment {
            val fragment = SSOProvidersListFragment()
            fragment.viewModel = viewModel
            // authInit receives this fragment and the personal-mode flag before the fragment is
            // shown.
            fragment.viewModel.authInit(fragment, isPersonalMode)
            return fragment
        }
    }

    override fun getToolbarTitleId(): Int = R.string.sso_title

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSsoListBinding.inflate(
                inflater,
                container,
                false
        )
        // Enabled before the list is composed, so it happens before any provider can be tapped.
        Cookies.enable()
        binding.pairingCompose.setContent {
            // Tapping a name starts authorization with the matching provider. Names with no branch
            // fall into the empty else and do nothing.
            SSOProvidersListView(viewModel) { sso ->
                when (sso) {
                    // Paired names, for example GOOGLE and GOOGLE_LOCALHOST, map to the same
                    // provider. Every branch passes the view model's current personalMode.
                    SsoName.GOOGLE, SsoName.GOOGLE_LOCALHOST -> viewModel.ssoAuthorization(
                            SsoProvider.Google,
                            viewModel.personalMode
                    )
                    SsoName.MICROSOFT -> viewModel.ssoAuthorization(
                            SsoProvider.Microsoft,
                            viewModel.personalMode
                    )
                    SsoName.TEACH_FIRST, SsoName.TEACH_FIRST_PROD -> viewModel.ssoAuthorization(
                            SsoProvider.TeachFirst,
                            viewModel.personalMode
                    )
                    SsoName.APPLE, SsoName.APPLE_REAL -> viewModel.ssoAuthorization(
                            SsoProvider.Apple,
                            viewModel.personalMode
                    )
                    SsoName.SURFCONEXT -> viewModel.ssoAuthorization(
                            SsoProvider.Surfconext,
                            viewModel.personalMode
                    )
                    SsoName.AUCKLAND, SsoName.AUCKLAND_PROD -> viewModel.ssoAuthorization(
                            SsoProvider.Auckland,
                            viewModel.personalMode
                    )
                    SsoName.LEIDEN -> viewModel.ssoAuthorization(
                            SsoProvider.Leiden,
                            viewModel.personalMode
                    )
                    SsoName.VIA -> viewModel.ssoAuthorization(
                            SsoProvider.Via,
                            viewModel.personalMode
                    )
                    SsoName.TARTU -> viewModel.ssoAuthorization(
                            SsoProvider.Tartu,
                            viewModel.personalMode
                    )
                    SsoName.WINDESHEIM -> viewModel.ssoAuthorization(
                            SsoProvider.Windesheim,
                            viewModel.personalMode
                    )
                    else -> {}
                }
            }
        }
        return binding.root
    }
}
