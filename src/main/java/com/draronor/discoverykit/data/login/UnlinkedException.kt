/*
 * Carries an unlinked SSO login response and its provider as a throwable Error subclass.
 */
package com.draronor.discoverykit.data.login

import com.draronor.android_sdk.data.sso.SsoLoginResponse
import com.draronor.android_sdk.data.sso.SsoProvider

data class UnlinkedException(val unlinked: SsoLoginResponse.SsoLogin.Unlinked, val provider: SsoProvider) : Error()
