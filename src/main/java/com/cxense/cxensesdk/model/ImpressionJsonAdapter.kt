/*
 * Converts Impression objects to and from JSON with Moshi, mapping the JSON key
 * "visibilitySeconds" onto the seconds property. fromJson walks the object, matching keys by index
 * against the options list and handing values to the string and int adapters. Both keys must be
 * present and non-null, or a JsonErrors exception is thrown. toJson writes both keys in a fixed
 * order and rejects null input.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import json.JsonErrors

class ImpressionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Impression>() {
    /**
     * The index order here drives the when branches in fromJson: 0 is clickUrl and 1 is
     * visibilitySeconds.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("clickUrl", "visibilitySeconds")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "clickUrl")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "seconds")

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Impression").append(')')
    }

    override fun fromJson(reader: JsonReader): Impression {
        var clickUrl: String? = null
        var seconds: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> clickUrl = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull(
                    "clickUrl", "clickUrl", reader
                )

                1 -> seconds = intAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull(
                    "seconds", "visibilitySeconds", reader
                )

                -1 -> {
                    // Unknown property: skip its name and value
                    reader.skipName()
                    // skipValue also drops nested objects or arrays, so extra fields do not fail
                    // parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value, and an absent key throws here, after
        // endObject.
        return Impression(
            clickUrl = clickUrl ?: throw JsonErrors.missingProperty("clickUrl", "clickUrl", reader),
            seconds = seconds ?: throw JsonErrors.missingProperty("seconds", "visibilitySeconds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Impression?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("clickUrl")
        stringAdapter.toJson(writer, value_.clickUrl)
        writer.name("visibilitySeconds")
        intAdapter.toJson(writer, value_.seconds)
        writer.endObject()
    }
}
