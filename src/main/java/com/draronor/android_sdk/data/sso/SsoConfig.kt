/*
 * Groups one ProviderConfig per sign-in provider into a single value, with eleven fields whose
 * names follow the eleven SsoProvider objects.
 */
package com.draronor.android_sdk.data.sso

data class SsoConfig(
    val google: ProviderConfig,
    val microsoft: ProviderConfig,
    val teachFirst: ProviderConfig,
    val surfconext: ProviderConfig,
    val auckland: ProviderConfig,
    val apple: ProviderConfig,
    val leiden: ProviderConfig,
    val windesheim: ProviderConfig,
    val via: ProviderConfig,
    val tartu: ProviderConfig,
    val uwe: ProviderConfig,
)
