/*
 * Pairs an SSO provider with a token string.
 */
package com.draronor.discoverykit.usecases.sso

import com.draronor.android_sdk.data.sso.SsoProvider

data class Provenance(
        val provider: SsoProvider,
        val sharedToken: String
)
