/*
 * Holds the Room converters for IrisUser.Mode, Disconnection lists, and the Sso, BtMic and
 * IrisChronosMetadata objects. The Mode enum is stored by name. Every other type goes to and from
 * JSON through a new Gson instance on each call.
 */
package com.draronor.discoverykit.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draronor.android_sdk.model.ChronosMetadata
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisUser
import java.lang.reflect.Type

class ModeConverter {

    @TypeConverter
    fun StringToMode(string: String?): IrisUser.Mode? {
        // valueOf throws IllegalArgumentException if the stored text is not a current constant
        // name, for example after a constant is renamed.
        return string?.let { IrisUser.Mode.valueOf(it) }
    }

    @TypeConverter
    fun ModeToString(mode: IrisUser.Mode?): String? {
        // The round trip depends on toString returning the constant name that valueOf expects.
        return mode?.toString()
    }

    @TypeConverter
    fun fromString(value: String?): ArrayList<ChronosMetadata.Disconnection>? {
        // TypeToken keeps the Disconnection element type, which a plain class literal would lose
        // to erasure.
        val listType: Type = object : TypeToken<ArrayList<ChronosMetadata.Disconnection>>() {

        }.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<ChronosMetadata.Disconnection>?): String? {
        return Gson().toJson(list)
    }

    @TypeConverter
    fun fromJsonToSsoObject(value: String?): ChronosMetadata.Sso? {
        // A class literal is enough here because Sso is not generic.
        return Gson().fromJson(value, ChronosMetadata.Sso::class.java)
    }

    @TypeConverter
    fun fromChronosSso(sso: ChronosMetadata.Sso?): String? {
        return Gson().toJson(sso)
    }

    @TypeConverter
    fun fromJsonToBtMicObject(value: String?): ChronosMetadata.BtMic? {
        return Gson().fromJson(value, ChronosMetadata.BtMic::class.java)
    }

    @TypeConverter
    fun fromChronosBtMic(sso: ChronosMetadata.BtMic?): String? {
        return Gson().toJson(sso)
    }


    @TypeConverter
    fun fromJsonToMetadata(value : String?): IrisChronosMetadata? {
        return Gson().fromJson(value, IrisChronosMetadata::class.java)
    }

    @TypeConverter
    fun fromMetadataToJson(metadata: IrisChronosMetadata?): String {
        // The return type is non-null. A null metadata is written as the text "null" rather than
        // as SQL NULL.
        return Gson().toJson(metadata)
    }
}
