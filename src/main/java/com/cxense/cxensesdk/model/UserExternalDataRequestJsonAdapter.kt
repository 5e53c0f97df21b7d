/*
 * Converts UserExternalDataRequest to and from JSON with the keys type, id and filter. Only type
 * is required. id and filter go through a nullable adapter, so absent keys and JSON nulls both end
 * up as null. No bit mask is kept because the class declares no defaults. toJson writes all three
 * names in order.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserExternalDataRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserExternalDataRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "filter")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")
    /**
     * One nullable adapter serves both id and filter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Capacity 45 equals 21 for the prefix, 23 for the class name and 1 for the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("UserExternalDataRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): UserExternalDataRequest {
        var type: String? = null
        var id: String? = null
        var filter: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for type fails here; a missing type fails only after the whole
                    // object is read.
                    type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                }
                1 -> {
                    id = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    filter = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return UserExternalDataRequest(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            id = id,
            filter = filter
        )
    }

    override fun toJson(writer: JsonWriter, value: UserExternalDataRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("id")
        // A null id or filter is handed to the writer, whose serializeNulls setting decides
        // whether the name is kept.
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("filter")
        nullableStringAdapter.toJson(writer, value.filter)
        writer.endObject()
    }
}
