/*
 * Contract for running SSO sign-in with a chosen provider and returning a string.
 */
package com.draronor.android_sdk.data.sso

interface SsoAuth {
    var config: SsoConfig
    suspend fun authorization(provider: SsoProvider, personalMode: Boolean): String
}
