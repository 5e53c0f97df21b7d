/*
 * Converts UserExternalData to and from JSON, where the property items is stored under the key
 * profile. fromJson reads the object into three locals, skips unknown keys and requires all three
 * keys. A JSON null fails when it is read, and an absent key fails after endObject. toJson writes
 * type, id and profile in that order.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserExternalDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserExternalData>() {
    /**
     * Index 2 is profile, which the branch below stores into items.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "profile")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")
    private val listOfExternalItemAdapter: JsonAdapter<List<ExternalItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        ExternalItem::class.java), emptySet(), "items")

    /**
     * Capacity 38 matches the 21-character prefix, the 16-character class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("UserExternalData").append(')')
        }

    override fun fromJson(reader: JsonReader): UserExternalData {
        var type: String? = null
        var id: String? = null
        var items: List<ExternalItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)

                }
                // Errors report the property items together with its JSON key profile.
                2 -> {
                    items = listOfExternalItemAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("items", "profile", reader)

                }
            }
        }
        reader.endObject()
        // No defaults or mask are needed because every parameter is required and checked here.
        return UserExternalData(
            type = type ?: throw Util.missingProperty("type", "type", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            items = items ?: throw Util.missingProperty("items", "profile", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserExternalData?) {
        // A null value is refused; callers that want null written wrap the adapter with
        // nullSafe(), as the message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("profile")
        listOfExternalItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
