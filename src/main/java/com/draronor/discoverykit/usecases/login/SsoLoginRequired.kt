/*
 * Serializable pair of a Boolean flag and an optional list of SsoName providers.
 */
package com.draronor.discoverykit.usecases.login

import com.draronor.android_sdk.data.sso.SsoName

import java.io.Serializable

data class SsoLoginRequired(val any: Boolean, val providers: List<SsoName>?) : Serializable
