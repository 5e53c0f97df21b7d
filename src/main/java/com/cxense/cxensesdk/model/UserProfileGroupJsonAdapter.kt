/*
 * Converts UserProfileGroup values to and from JSON objects keyed group, count and weight, using
 * one Moshi delegate per field type, built once in the constructor. Reading stores each known key
 * in a local and builds the object only after the whole JSON object is consumed. Writing emits the
 * three keys in a fixed order.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import json.JsonErrors

internal class UserProfileGroupJsonAdapter(moshi: Moshi) : JsonAdapter<UserProfileGroup>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "group",
        "count",
        "weight"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "group")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "count")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "weight")

    override fun fromJson(reader: JsonReader): UserProfileGroup {
        reader.beginObject()
        var group: String? = null
        var count: Int? = null
        var weight: Double? = null
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options. A repeated key is read again and its
            // last value wins.
            when (reader.selectName(options)) {
               -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> group = nullableStringAdapter.fromJson(reader)
                1 -> {
                    // An explicit null for count or weight is rejected at once, while group
                    // accepts null.
                    count = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("count", "count", reader)
                }
                2 -> {
                    weight = doubleAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("weight", "weight", reader)
                }
            }
        }
        reader.endObject()
        // count and weight must have appeared, so an object such as {"group":"a"} fails here,
        // after the reader has already left the object.
        return UserProfileGroup(
            group = group,
            count = count ?: throw JsonErrors.missingProperty("count", "count", reader),
            weight = weight ?: throw JsonErrors.missingProperty("weight", "weight", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserProfileGroup?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("group")
        nullableStringAdapter.toJson(writer, value.group)

        writer.name("count")
        intAdapter.toJson(writer, value.count)

        writer.name("weight")
        doubleAdapter.toJson(writer, value.weight)

        writer.endObject()
    }

    /**
     * Capacity 38 is the label length: 21 + 16 + 1 characters.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("UserProfileGroup").append(')')
    }
}
