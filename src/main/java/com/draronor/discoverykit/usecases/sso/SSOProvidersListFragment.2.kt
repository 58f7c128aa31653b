package com.draronor.discoverykit.usecases.sso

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
import com.draronor.discoverykit.R

@Composable
fun SSOProvidersListView(viewModel: SSOProvidersListViewModel, onSSOAuth: (SsoName) -> Unit) {
    val ssoList = viewModel.ssoList
    Row(modifier = Modifier.padding(dimensionResource(R.dimen.margin)), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.margin_double))) {
            // An empty list renders nothing here, not even the header line, so the view collapses
            // to its padding.
            if (ssoList.value.isNotEmpty()) {
                HorizontalLineWithText(stringResource(R.string.login_dialog_sso_button))

                LazyRow(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.margin_triple))) {
                    items(ssoList.value) { ssoIntegration ->
                        SSOProviderListItem(provider = ssoIntegration, modifier = Modifier.clickable {
                            // Only the provider's name goes to the callback, not the whole
                            // integration.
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
        // A width of 40dp with a ratio of 1 gives a 40×40dp square logo.
        SSOImage(provider, modifier = Modifier.width(40.dp).aspectRatio(1f))
    }
}

@Composable
fun SSOImage(provider: SsoIntegration, modifier: Modifier = Modifier) {
    // A provider without a logo draws nothing, which leaves it with no visible tap target.
    provider.logo?.let { logo ->
        AsyncImage(model = logo, contentDescription = "content description", modifier = modifier)
    }
}

@Composable

fun HorizontalLineWithText(text: String) {
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

        // Both dividers take weight 1f, so they split the width the text leaves over equally,
        // keeping the label centred between two lines of the same length.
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
