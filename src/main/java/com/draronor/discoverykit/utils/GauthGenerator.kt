/*
 * Returns the current time-based one-time code that aerogear Totp computes from a fixed secret.
 */
package com.draronor.discoverykit.utils

import org.jboss.aerogear.security.otp.Totp

class GauthGenerator {

    companion object {
        fun generateGauth(): String{
            val totp = Totp("TOTP_SECRET_PLACEHOLDER")
            return totp.now()
        }
    }
}
