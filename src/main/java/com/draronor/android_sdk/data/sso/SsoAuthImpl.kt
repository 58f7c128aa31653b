/*
 * Routes an SSO sign-in request to a provider object and passes it the section of config that
 * matches the chosen provider. All provider objects are created once per instance from the same
 * fragment. Some institutions share one provider object and differ only in the config section
 * passed. Because config is a var, it is read on each call, so reassigning it changes what later
 * sign-ins use.
 */
package com.draronor.android_sdk.data.sso

import androidx.fragment.app.Fragment
import com.draronor.android_sdk.data.sso.providers.AppleSsoProvider
import com.draronor.android_sdk.data.sso.providers.GoogleSsoProvider
import com.draronor.android_sdk.data.sso.providers.MicrosoftSsoProvider
import com.draronor.android_sdk.data.sso.providers.SurfconextSsoProvider
import com.draronor.android_sdk.data.sso.providers.TeachFirstSsoProvider
import com.draronor.android_sdk.data.sso.providers.UoaSsoProvider

class SsoAuthImpl(
    val fragment: Fragment,
    override var config: SsoConfig
) : SsoAuth {
    companion object {
        val TAG: String = SsoAuthImpl::class.java.simpleName
    }

    private val surfconextSsoProvider = SurfconextSsoProvider(fragment)
    /**
     * This is a second SurfconextSsoProvider instance, separate from the one above, and only the
     * Leiden branch uses it.
     */
    private val leidenSsoProvider = SurfconextSsoProvider(fragment)
    private val googleSsoProvider = GoogleSsoProvider(fragment)
    private val microsoftProvider = MicrosoftSsoProvider(fragment)
    private val teachFirstProvider = TeachFirstSsoProvider(fragment)

    private val appleProvider = AppleSsoProvider(fragment)
    private val uoaProvider = UoaSsoProvider(fragment)
    override suspend fun authorization(provider: SsoProvider, personalMode: Boolean): String {
        // The when is an expression with no else, so it compiles only while every SsoProvider
        // value has a branch; a new value needs one here.
        return when (provider) {
            SsoProvider.Google -> {
                googleSsoProvider.authorization(config.google, personalMode)
            }

            SsoProvider.Microsoft -> {
                microsoftProvider.authorization(config.microsoft, personalMode)
            }

            SsoProvider.TeachFirst -> {
                teachFirstProvider.authorization(config.teachFirst, personalMode)
            }

            SsoProvider.Surfconext -> {
                surfconextSsoProvider.authorization(config.surfconext, personalMode)
            }

            SsoProvider.Auckland -> {
                uoaProvider.authorization(config.auckland, personalMode)
            }

            SsoProvider.Apple -> {
                appleProvider.authorization(config.apple, personalMode)
            }

            SsoProvider.Leiden -> {
                leidenSsoProvider.authorization(config.leiden, personalMode)
            }

            // Via, Windesheim, Tartu and Uwe all use the same Microsoft provider object, each with
            // its own config section.
            SsoProvider.Via -> {
                microsoftProvider.authorization(config.via, personalMode)
            }

            SsoProvider.Windesheim -> {
                microsoftProvider.authorization(config.windesheim, personalMode)
            }

            SsoProvider.Tartu -> {
                microsoftProvider.authorization(config.tartu, personalMode)
            }

            SsoProvider.Uwe -> {
                microsoftProvider.authorization(config.uwe, personalMode)
            }
        }
    }
}
