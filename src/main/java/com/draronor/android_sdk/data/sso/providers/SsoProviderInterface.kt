/*
 * Contract: run a sign-in for a config and return the resulting string.
 */
package com.draronor.android_sdk.data.sso.providers

import com.draronor.android_sdk.data.sso.ProviderConfig

interface SsoProviderInterface {
    suspend fun authorization(config: ProviderConfig, personalMode: Boolean): String
}
