/*
 * Stores a list of IrisReflection comments as one JSON string column, converting in both
 * directions with Gson.
 */
package com.draronor.discoverykit.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.draronor.discoverykit.model.IrisReflection
import java.lang.reflect.Type

class CommentsConverter {
    @TypeConverter
    fun StringToIrisComment(value: String?): ArrayList<IrisReflection.IrisComment>? {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // IrisComment objects instead of plain maps.
        val listType: Type = object: TypeToken<ArrayList<IrisReflection.IrisComment>>() {

        }.getType()

        // A null column yields null from Gson.
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun IrisCommentToString(list: ArrayList<IrisReflection.IrisComment>?): String? {
        // A null list is written as the text "null", which reads back as null.
        return Gson().toJson(list)
    }
}
