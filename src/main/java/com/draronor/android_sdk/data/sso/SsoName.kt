/*
 * Lists the integration names the backend may send. Each constant's str repeats its SerializedName
 * value, so code can get the wire string without going through Gson.
 */
package com.draronor.android_sdk.data.sso

import com.google.gson.annotations.SerializedName

enum class SsoName(val str: String) {
    @SerializedName("teach_first")
    TEACH_FIRST("teach_first"),

    @SerializedName("google")
    GOOGLE("google"),

    @SerializedName("apple")
    APPLE("apple"),

    @SerializedName("microsoft")
    MICROSOFT("microsoft"),

    @SerializedName("surfconext")
    SURFCONEXT("surfconext"),

    @SerializedName("uoa")
    AUCKLAND("uoa"),

    @SerializedName("leiden")
    LEIDEN("leiden"),

    @SerializedName("via")
    VIA("via"),

    @SerializedName("tartu")
    TARTU("tartu"),

    @SerializedName("windesheim")
    WINDESHEIM("windesheim"),

    /**
     * Variant names such as uoa_prod parse to their own constants. Code that checks for AUCKLAND
     * therefore does not match AUCKLAND_PROD, and GOOGLE does not match GOOGLE_LOCALHOST.
     */
    @SerializedName("uoa_prod")
    AUCKLAND_PROD("uoa_prod"),

    @SerializedName("google_localhost")
    GOOGLE_LOCALHOST("google_localhost"),

    @SerializedName("appleREAL")
    APPLE_REAL("appleREAL"),

    @SerializedName("teach_firstPROD")
    TEACH_FIRST_PROD("teach_firstPROD")
}
