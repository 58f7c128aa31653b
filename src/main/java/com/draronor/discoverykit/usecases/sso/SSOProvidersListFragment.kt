/*
 * Hosts a Compose view inside a fragment that shows the available SSO provider logos and starts
 * sign-in for the one tapped. The fragment must be built through create, which injects the view
 * model and calls authInit before the fragment is shown. onCreateView then enables cookies and
 * gives the Compose tree a callback that maps the tapped SsoName to an SsoProvider and calls
 * ssoAuthorization with the view model's personalMode. SSOProvidersListView reads the provider
 * list from the view model and draws a titled divider above a horizontal row of logos, each drawn
 * by SSOProviderListItem and SSOImage.
 */
package com.draronor.discoverykit.usecases.sso

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.draronor.android_sdk.data.sso.SsoIntegration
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
     * Throws NullPointerException if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only in create; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SSOProvidersListViewModel
    companion object {
        /**
         * The default view model is built from the application instance, and authInit receives
         * this fragment and the mode before the fragment is returned, so it runs before any view
         * exists.
         */
        fun create(
            viewModel: SSOProvidersListViewModel = SSOProvidersListViewModel(DraroNorApplication.instance as Application),
                   isPersonalMode: Boolean
        ): SSOProvidersListFragment {
            val fragment = SSOProvidersListFragment()
            fragment.viewModel = viewModel
            fragment.viewModel.authInit(fragment, isPersonalMode)
            return fragment
        }
    }

    override val toolbarTitleId: Int? get() = R.string.sso_title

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
        // Called on every view creation, before any provider logo can be tapped.
        Cookies.enable()
        binding.pairingCompose.setContent {
            // The lambda receives the tapped SsoName. Paired names such as GOOGLE and
            // GOOGLE_LOCALHOST map to the same provider, and any name not listed falls to the
            // empty else branch, so tapping it does nothing.
            SSOProvidersListView(viewModel) { sso ->
                when (sso) {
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

@Composable
fun SSOProvidersListView(viewModel: SSOProvidersListViewModel, onSSOAuth: (SsoName) -> Unit) {
    val ssoList = viewModel.ssoList
    // The outer Row centres the column, and both spacings come from dimension resources.
    Row(modifier = Modifier.padding(dimensionResource(R.dimen.margin)), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.margin_double))) {
            // An empty list draws nothing at all, not even the title divider.
            if (ssoList.value.isNotEmpty()) {
                HorizontalLineWithText(stringResource(R.string.login_dialog_sso_button))

                LazyRow(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.margin_triple))) {
                    // One item per SsoIntegration; the whole item is clickable and passes only its
                    // name to onSSOAuth.
                    items(ssoList.value) { ssoIntegration ->
                        SSOProviderListItem(provider = ssoIntegration, modifier = Modifier.clickable {
                            onSSOAuth(ssoIntegration.name)
                        })
                    }
                }
            }
        }
    }
}

@Composable
fun SSOProviderListItem(provider: SsoIntegration, modifier: Modifier = Modifier) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(15.dp), modifier = modifier) {
        // The logo is fixed at 40dp wide and kept square by an aspect ratio of 1.
        SSOImage(provider, modifier = Modifier.width(40.dp).aspectRatio(1f))
    }
}

@Composable
fun SSOImage(provider: SsoIntegration, modifier: Modifier = Modifier) {
    // An integration with a null logo draws no image, so its item has no visible content to tap.
    provider.logo?.let { logo ->
        AsyncImage(model = logo, contentDescription = "content description", modifier = modifier)
    }
}

@Composable

fun HorizontalLineWithText(text: String) {
    // Draws the text between two dividers; each divider has weight 1, so they split the width left
    // after the text equally.
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        Divider(
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.line_title)
        )

        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
            color = colorResource(R.color.line_title)
        )

        Divider(
            modifier = Modifier.weight(1f),
            color = colorResource(R.color.line_title)
        )
    }
}
