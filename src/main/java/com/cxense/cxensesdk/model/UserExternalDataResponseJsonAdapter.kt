/*
 * Converts UserExternalDataResponse to and from a JSON object whose only known key is data.
 * fromJson records in bit 0 of a mask whether data was present. If it was, the primary constructor
 * receives the list; if not, a cached defaults constructor is called so that items takes its
 * declared empty-list default. A JSON null for data throws. toJson writes the list under data.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserExternalDataResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UserExternalDataResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    private val listOfUserExternalDataAdapter: JsonAdapter<List<UserExternalData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        UserExternalData::class.java), emptySet(), "items")
    @Volatile
    private var constructorRef: Constructor<UserExternalDataResponse>? = null

    /**
     * Capacity 46 is 21 for the prefix, 24 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("UserExternalDataResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): UserExternalDataResponse {
        var items: List<UserExternalData>? = null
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
                    items = listOfUserExternalDataAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("items", "data", reader)

                    // Clears bit 0, the position of items, to mark it as supplied: -1 becomes
                    // 0xfffffffe.
                    mask = mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        // This holds only when data was read. The cast then succeeds because bit 0 is cleared only
        // after items received a non-null list.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return UserExternalDataResponse(
                items = items as List<UserExternalData>
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            @Suppress("UNCHECKED_CAST", "DoesNotLookLikeJvmCheckMask")
            val localConstructor: Constructor<UserExternalDataResponse> =
                this.constructorRef ?: UserExternalDataResponse::class.java.getDeclaredConstructor(
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Here items is null and bit 0 is still set, so the constructor uses the declared
            // default instead of the passed value.
            return localConstructor.newInstance(
                items,
                mask,
                /* DefaultConstructorMarker */null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserExternalDataResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        listOfUserExternalDataAdapter.toJson(writer, value.items)
        writer.endObject()
    }
}
