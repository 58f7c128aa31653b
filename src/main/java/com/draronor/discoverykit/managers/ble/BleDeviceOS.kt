/*
 * Lists two device platforms; SerializedName sets the JSON text Gson uses for each.
 */
package com.draronor.discoverykit.managers.ble

import com.google.gson.annotations.SerializedName

enum class BleDeviceOS(val str: String) {
    @SerializedName("android")
    ANDROID("android"),

    @SerializedName("iOS")
    iOS("iOS")
}
