package com.draronor.discoverykit.sso

import com.draronor.android_sdk.data.sso.ProviderConfig
import com.draronor.android_sdk.data.sso.SsoConfig

/**
 * The app's SSO settings: one ProviderConfig per provider. No client id or identity-provider
 * address is known here, so each is a placeholder to be replaced by the registered value.
 */
object Sso {
    private const val REDIRECT_URL = "com.draronor.discoverykit:/oauth2redirect"

    /** The system property IDP_PROPERTY (e.g. "http://127.0.0.1:8081/") points the sign-in pages at another server. */
    const val IDP_PROPERTY = "discoverykit.idp"

    private fun provider(name: String) = ProviderConfig("${name.uppercase()}_CLIENT_ID_PLACEHOLDER", REDIRECT_URL,
        System.getProperty(IDP_PROPERTY)?.let { "$it$name/authorize" } ?: "https://$name.idp.example/authorize")

    /** Built on each read, so the setting of that moment applies. */
    val config get() = SsoConfig(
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
