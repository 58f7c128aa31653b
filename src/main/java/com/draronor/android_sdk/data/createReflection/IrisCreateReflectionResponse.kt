package com.draronor.android_sdk.data.createReflection

/**
 * An Iris Connect create reflection response: the new reflection's id under data.reflection.
 */
data class IrisCreateReflectionResponse(val data: Data) {
    data class Data(val reflection: Reflection)

    data class Reflection(val id: Int)
}
