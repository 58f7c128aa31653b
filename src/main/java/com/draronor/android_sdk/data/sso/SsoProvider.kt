/*
 * A closed set of singleton providers whose names fill provider_name in SsoLoginRequest. A when
 * over SsoProvider needs no else branch.
 */
package com.draronor.android_sdk.data.sso

sealed class SsoProvider(val name: String) {

    object TeachFirst: SsoProvider("teach_first")

    object Google: SsoProvider("google")

    object Apple: SsoProvider("apple")

    object Microsoft: SsoProvider("microsoft")

    object Surfconext: SsoProvider("surfconext")

    /**
     * This name is uppercase, unlike the others, and is sent exactly as written.
     */
    object Uwe: SsoProvider("UWE")

    object Auckland: SsoProvider("uoa")

    object Leiden: SsoProvider("leiden")

    object Windesheim: SsoProvider("windesheim")

    object Via: SsoProvider("via")

    object Tartu: SsoProvider("tartu")
}
