/*
 * Converts UserProfile values to and from JSON objects with the keys item and groups. The groups
 * list is handled by an adapter Moshi builds for List of UserProfileGroup, which reads each
 * element through the adapter registered for UserProfileGroup. Neither key is required: a missing
 * or null key leaves the field null.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class UserProfileJsonAdapter(moshi: Moshi) : JsonAdapter<UserProfile>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "item",
        "groups"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "item")

    private val nullableListOfUserProfileGroupAdapter: JsonAdapter<List<UserProfileGroup>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UserProfileGroup::class.java),
            emptySet(), "groups")

    override fun fromJson(reader: JsonReader): UserProfile {
        reader.beginObject()
        var item: String? = null
        var groups: List<UserProfileGroup>? = null
        while (reader.hasNext()) {
            // Index 0 is item and 1 is groups, matching the options order; unknown keys are
            // skipped together with their values.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> item = nullableStringAdapter.fromJson(reader)
                1 -> groups = nullableListOfUserProfileGroupAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return UserProfile(
            item = item,
            groups = groups
        )
    }

    /**
     * A null value is refused rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: UserProfile?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("item")
        nullableStringAdapter.toJson(writer, value.item)

        writer.name("groups")
        nullableListOfUserProfileGroupAdapter.toJson(writer, value.groups)

        writer.endObject()
    }

    /**
     * Capacity 33 is the length of the returned label: 21 + 11 + 1 characters.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("UserProfile").append(')')
    }
}
