package com.draronor.android_sdk.data

import com.draronor.android_sdk.data.login.IrisLoginSettings.FeatureControl
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Reads a feature control by its backend name; a name the app doesn't know becomes UNKNOWN
 * instead of null.
 */
class FeatureControlDeserializer : JsonDeserializer<FeatureControl> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FeatureControl =
        FeatureControl.values().find { it.featureControl == json.asString } ?: FeatureControl.UNKNOWN
}
