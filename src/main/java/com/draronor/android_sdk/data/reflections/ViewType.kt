/*
 * View type for reflection queries, serialized by Gson and by toString.
 */
package com.draronor.android_sdk.data.reflections

import com.google.gson.annotations.SerializedName

enum class ViewType {
    @SerializedName("condensed")
    CONDENSED;

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
