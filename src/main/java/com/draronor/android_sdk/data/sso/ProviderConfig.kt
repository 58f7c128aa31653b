/*
 * Holds one provider's client id, with optional redirect and authorization URLs.
 */
package com.draronor.android_sdk.data.sso

data class ProviderConfig(val clientId: String, val redirectUrl: String?, val authUrl: String?)
