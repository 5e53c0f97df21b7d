package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * External profile data of one user: the user's identity and the items (groups) pushed for it.
 */
@JsonClass(generateAdapter = true)
class UserExternalData(
    @Json(name = "type") val type: String,
    @Json(name = "id") val id: String,
    @Json(name = "profile") val items: List<ExternalItem>
) {
    class Builder(private val identity: UserIdentity) {
        private val items = mutableListOf<ExternalItem>()

        /** Adds the given items. */
        fun addItems(items: List<ExternalItem>): Builder {
            this.items.addAll(items)
            return this
        }

        /** Builds the data for the identity given to the builder. */
        fun build(): UserExternalData = UserExternalData(identity.type, identity.id, items.toList())
    }
}
