package com.draronor.discoverykit.utils

import com.draronor.android_sdk.networking.IrisError

/** map the SDKs Iris error into the kits schema, Iris error context is stripped away for a kit context. */
val IrisError.friendlyError: IrisFriendlyError
    get() {
        // Only the message, login and SSO fields carry over; everything else is dropped.
        return IrisFriendlyError(this.errorMessage, this.loginProvenance, this.requireSso, this.loginError)
    }
