package com.draronor.discoverykit.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Gson support for a polymorphic base type: the JSON object's typeFieldName field holds a label,
 * and each label is registered with the subtype it stands for. Reading picks the subtype from the
 * label; writing serializes the subtype and adds the label when the object does not already carry
 * it in that field.
 */
class RuntimeTypeAdapterFactory<T : Any> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String
) : TypeAdapterFactory {

    private val labelToSubtype = linkedMapOf<String, Class<out T>>()
    private val subtypeToLabel = linkedMapOf<Class<*>, String>()

    /** Each subtype and each label may be registered once. */
    fun registerSubtype(type: Class<out T>, label: String): RuntimeTypeAdapterFactory<T> {
        require(type !in subtypeToLabel && label !in labelToSubtype) { "types and labels must be unique" }
        labelToSubtype[label] = type
        subtypeToLabel[type] = label
        return this
    }

    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        if (type.rawType != baseType) return null
        val jsonElementAdapter = gson.getAdapter(JsonElement::class.java)
        val labelToDelegate = labelToSubtype.mapValues { gson.getDelegateAdapter(this, TypeToken.get(it.value)) }
        val subtypeToDelegate = subtypeToLabel.keys.associateWith { gson.getDelegateAdapter(this, TypeToken.get(it)) }

        // nullSafe() handles JSON null and null values, so the adapter below never sees them.
        return object : TypeAdapter<R>() {
            override fun read(reader: JsonReader): R {
                val element = jsonElementAdapter.read(reader)
                val label = element.asJsonObject.get(typeFieldName)?.asString
                    ?: throw JsonParseException("cannot deserialize $baseType: no field named $typeFieldName")
                val delegate = labelToDelegate[label]
                    ?: throw JsonParseException("cannot deserialize $baseType subtype named $label")
                @Suppress("UNCHECKED_CAST")
                return delegate.fromJsonTree(element) as R
            }

            override fun write(out: JsonWriter, value: R) {
                val subtype = (value as Any).javaClass
                val label = subtypeToLabel[subtype]
                    ?: throw JsonParseException("cannot serialize ${subtype.name}: not registered")
                @Suppress("UNCHECKED_CAST")
                val delegate = subtypeToDelegate.getValue(subtype) as TypeAdapter<Any>
                val jsonObject = delegate.toJsonTree(value).asJsonObject
                if (jsonObject.has(typeFieldName)) {
                    jsonElementAdapter.write(out, jsonObject)
                } else {
                    val labelled = JsonObject()
                    labelled.add(typeFieldName, JsonPrimitive(label))
                    jsonObject.entrySet().forEach { labelled.add(it.key, it.value) }
                    jsonElementAdapter.write(out, labelled)
                }
            }
        }.nullSafe()
    }

    companion object {
        fun <T : Any> of(baseType: Class<T>, typeFieldName: String) = RuntimeTypeAdapterFactory(baseType, typeFieldName)
    }
}
