/*
 * Stores a string list as a JSON array in one column for Room, using Gson in both directions.
 */
package com.draronor.discoverykit.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class StringArrayConverter {
    @TypeConverter
    fun fromString(value: String?): ArrayList<String>? {
        val listType: Type = object: TypeToken<ArrayList<String>?>() {

        }.getType()

        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<String>?): String? {
        // Unlike CommentsConverter, a null list stays null here instead of becoming the text
        // "null". Non-null lists are copied into a new ArrayList before serializing.
        return list?.let { Gson().toJson(ArrayList(it)) }
    }
}
