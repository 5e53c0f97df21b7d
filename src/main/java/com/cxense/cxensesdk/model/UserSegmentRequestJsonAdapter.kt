/*
 * Converts UserSegmentRequest values to and from JSON, where the property siteGroups travels under
 * the key siteGroupIds. Both lists are required and non-null. Reading fails on an explicit null as
 * soon as the value is read, and on an absent key only once the whole object has been consumed.
 * Writing emits both keys, identities first.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import json.JsonErrors

internal class UserSegmentRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UserSegmentRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "identities",
        "siteGroupIds"
    )

    private val listOfUserIdentityAdapter: JsonAdapter<List<UserIdentity>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UserIdentity::class.java),
            emptySet(), "identities")

    /**
     * The last argument names the Kotlin property, siteGroups, not the JSON key.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "siteGroups")

    override fun fromJson(reader: JsonReader): UserSegmentRequest {
        reader.beginObject()
        var identities: List<UserIdentity>? = null
        var siteGroups: List<String>? = null
        while (reader.hasNext()) {
            // A key repeated in the input overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    identities = listOfUserIdentityAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("identities", "identities", reader)
                }
                1 -> {
                    // The error helpers receive the property name first and the JSON key second.
                    siteGroups = listOfStringAdapter.fromJson(reader)
                        ?: throw JsonErrors.unexpectedNull("siteGroups", "siteGroupIds", reader)
                }
            }
        }
        reader.endObject()
        // Example: {"identities":[]} yields identities as an empty list but fails here because
        // siteGroupIds never appeared.
        return UserSegmentRequest(
            identities = identities ?: throw JsonErrors.missingProperty("identities", "identities", reader),
            siteGroups = siteGroups ?: throw JsonErrors.missingProperty("siteGroups", "siteGroupIds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UserSegmentRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identities")
        listOfUserIdentityAdapter.toJson(writer, value.identities)

        writer.name("siteGroupIds")
        listOfStringAdapter.toJson(writer, value.siteGroups)

        writer.endObject()
    }

    /**
     * Capacity 40 equals the label length: 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("UserSegmentRequest").append(')')
    }
}
