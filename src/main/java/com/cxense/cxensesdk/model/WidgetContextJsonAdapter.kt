/*
 * Converts WidgetContext values to and from JSON objects with nine known keys. Reading walks the
 * object once, storing each recognized value in a local and skipping unknown keys. It then checks
 * the required fields and constructs the result after the object is closed. url, categories,
 * keywords, neighbors and parameters are required and may not be null; referrer, pageclass,
 * sentiment and recommending may be absent or null. Writing emits all nine keys in the same order
 * as options.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import json.JsonErrors

internal class WidgetContextJsonAdapter(moshi: Moshi) : JsonAdapter<WidgetContext>() {

    /**
     * Position in this list is the index selectName returns, so it must stay aligned with the when
     * branches in fromJson; for example, pageclass is 2 and parameters is 8.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url",
        "referrer",
        "pageclass",
        "sentiment",
        "recommending",
        "categories",
        "keywords",
        "neighbors",
        "parameters"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * One instance serves referrer, pageclass and sentiment, although it is created with the name
     * referrer.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "referrer")

    /**
     * Uses the boxed Boolean class, for which Moshi's built-in adapter accepts JSON null, unlike
     * the primitive boolean.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "recommending")

    /**
     * Requested as Map of String to String and typed here as a mutable map to match the
     * constructor.
     */
    private val mutableMapOfStringStringAdapter: JsonAdapter<MutableMap<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
        emptySet(), "categories")

    /**
     * Shared by keywords and neighbors, both lists of strings.
     */
    private val mutableListOfStringAdapter: JsonAdapter<MutableList<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "keywords")

    private val mutableListOfContextParameterAdapter: JsonAdapter<MutableList<ContextParameter>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ContextParameter::class.java),
        emptySet(), "parameters")

    override fun fromJson(reader: JsonReader): WidgetContext {
        reader.beginObject()
        var url: String? = null
        var referrer: String? = null
        var pageclass: String? = null
        var sentiment: String? = null
        var recommending: Boolean? = null
        var categories: MutableMap<String, String>? = null
        var keywords: MutableList<String>? = null
        var neighbors: MutableList<String>? = null
        var parameters: MutableList<ContextParameter>? = null
        while (reader.hasNext()) {
            // skipName alone would leave the value unread, so skipValue follows to move on to the
            // next key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    url = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("url", "url", reader)
                }
                // Optional strings: an absent key and an explicit null both leave the field null.
                1 -> referrer = nullableStringAdapter.fromJson(reader)
                2 -> pageclass = nullableStringAdapter.fromJson(reader)
                3 -> sentiment = nullableStringAdapter.fromJson(reader)
                4 -> recommending = nullableBooleanAdapter.fromJson(reader)
                5 -> {
                    // Unlike the optional fields above, an explicit null here throws at once
                    // instead of being stored.
                    categories = mutableMapOfStringStringAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("categories", "categories", reader)
                }
                6 -> {
                    keywords = mutableListOfStringAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("keywords", "keywords", reader)
                }
                7 -> {
                    neighbors = mutableListOfStringAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("neighbors", "neighbors", reader)
                }
                8 -> {
                    parameters = mutableListOfContextParameterAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("parameters", "parameters", reader)
                }
            }
        }
        reader.endObject()
        // Example: an object with only url and categories fails here on keywords, the first
        // missing required field in argument order.
        return WidgetContext(
            url = url ?: throw JsonErrors.missingProperty("url", "url", reader),
            referrer = referrer,
            pageclass = pageclass,
            sentiment = sentiment,
            recommending = recommending,
            categories = categories ?: throw JsonErrors.missingProperty("categories", "categories", reader),
            keywords = keywords ?: throw JsonErrors.missingProperty("keywords", "keywords", reader),
            neighbors = neighbors ?: throw JsonErrors.missingProperty("neighbors", "neighbors", reader),
            parameters = parameters ?: throw JsonErrors.missingProperty("parameters", "parameters", reader)
        )
    }

    /**
     * Nothing is written when value is null, since the check runs before beginObject.
     */
    override fun toJson(writer: JsonWriter, value: WidgetContext?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)

        // Null optional fields are passed to the delegate as null; whether the pair appears in the
        // output follows the writer's serializeNulls setting.
        writer.name("referrer")
        nullableStringAdapter.toJson(writer, value.referrer)

        writer.name("pageclass")
        nullableStringAdapter.toJson(writer, value.pageclass)

        writer.name("sentiment")
        nullableStringAdapter.toJson(writer, value.sentiment)

        writer.name("recommending")
        nullableBooleanAdapter.toJson(writer, value.recommending)

        writer.name("categories")
        mutableMapOfStringStringAdapter.toJson(writer, value.categories)

        writer.name("keywords")
        mutableListOfStringAdapter.toJson(writer, value.keywords)

        writer.name("neighbors")
        mutableListOfStringAdapter.toJson(writer, value.neighbors)

        writer.name("parameters")
        mutableListOfContextParameterAdapter.toJson(writer, value.parameters)

        writer.endObject()
    }

    /**
     * Capacity 35 matches the label: 21 + 13 + 1 characters.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("WidgetContext").append(')')
    }
}
