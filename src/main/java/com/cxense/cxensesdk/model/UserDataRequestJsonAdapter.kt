/*
 * Converts UserDataRequest objects to and from JSON objects with the keys type, id, groups, recent
 * and identityTypes. fromJson reads the object once. It stores each known key in a local and skips
 * unknown keys, then builds the result. type and id are required, while the presence of the other
 * three is tracked in a bit mask. When all three optional keys were seen, the primary constructor
 * is used; otherwise a defaults constructor is found by reflection, cached in constructorRef and
 * reused. toJson always writes all five names in a fixed order.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserDataRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserDataRequest>() {
    /**
     * The key order sets the index that selectName returns, so the when branches below depend on
     * it: type is 0 and identityTypes is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "groups", "recent", "identityTypes")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "groups")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "recent")
    @Volatile
    private var constructorRef: Constructor<UserDataRequest>? = null

    /**
     * Capacity 37 is the exact length: 21 for the prefix, 15 for the class name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("UserDataRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): UserDataRequest {
        var type: String? = null
        var id: String? = null
        var groups: List<String>? = null
        var recent: Boolean? = null
        var identityTypes: List<String>? = null
        // Starts with all bits set. Bits 2, 3 and 4 match the constructor positions of groups,
        // recent and identityTypes and are cleared when those keys appear, so a bit that is still
        // set means the declared default is used.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null fails here at once, rather than at the missing-property check
                    // after the loop; a repeated key overwrites the earlier value.
                    type = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("type", "type", reader)
                }
                1 -> {
                    id = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)

                }
                2 -> {
                    groups = nullableListOfStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, so an explicit null is
                    // passed on instead of the default.
                    mask = mask and 0x00000004.inv()
                }
                3 -> {
                    recent = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    identityTypes = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is -1 with bits 2, 3 and 4 cleared, so this holds only when all three
        // optional keys were present. Example: JSON with just type, id and groups leaves mask at
        // 0xfffffffb, which takes the reflective branch with recent and identityTypes defaulted.
        if (mask == 0xffffffe3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly

            @Suppress("UNCHECKED_CAST")
            return UserDataRequest(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                id = id ?: throw Util.missingProperty("id", "id", reader),
                groups = groups,
                recent = recent,
                identityTypes = identityTypes
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST", "DoesNotLookLikeJvmCheckMask")
            val localConstructor: Constructor<UserDataRequest> = this.constructorRef ?:
                UserDataRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    List::class.java, Boolean::class.javaObjectType, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                id ?: throw Util.missingProperty("id", "id", reader),
                groups,
                recent,
                identityTypes,
                mask,
                /* DefaultConstructorMarker */null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserDataRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("groups")
        nullableListOfStringAdapter.toJson(writer, value.groups)
        writer.name("recent")
        nullableBooleanAdapter.toJson(writer, value.recent)
        writer.name("identityTypes")
        nullableListOfStringAdapter.toJson(writer, value.identityTypes)
        writer.endObject()
    }
}
