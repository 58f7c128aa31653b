package com.draronor.android_sdk.data.region

/**
 * A service region: url is the API host, browserUrl the web app. Sealed, so a when over the
 * regions needs no else branch.
 */
sealed class IrisRegion {
    abstract val url: String
    abstract val browserUrl: String
}
