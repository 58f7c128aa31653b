package com.draronor.discoverykit.sso

import com.draronor.android_sdk.data.sso.ProviderConfig
import com.draronor.android_sdk.data.sso.SsoConfig

/**
 * The app's SSO settings: one ProviderConfig per provider. No client id or identity-provider
 * address is known here, so each is a placeholder to be replaced by the registered value.
 */
object Sso {
    private const val REDIRECT_URL = "com.draronor.discoverykit:/oauth2redirect"

    private fun provider(name: String) =
        ProviderConfig("${name.uppercase()}_CLIENT_ID_PLACEHOLDER", REDIRECT_URL, "https://$name.idp.example/authorize")

    val config = SsoConfig(
        google = provider("google"),
        microsoft = provider("microsoft"),
        teachFirst = provider("teach_first"),
        surfconext = provider("surfconext"),
        auckland = provider("uoa"),
        apple = provider("apple"),
        leiden = provider("leiden"),
        windesheim = provider("windesheim"),
        via = provider("via"),
        tartu = provider("tartu"),
        uwe = provider("uwe"),
    )
}
