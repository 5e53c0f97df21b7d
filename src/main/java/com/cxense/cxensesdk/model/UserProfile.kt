/*
 * Profile entry read by Moshi: an item and its groups, either of which may be null.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserProfile(
    @Json(name = "item") val item: String?,
    @Json(name = "groups") val groups: List<UserProfileGroup>?
)
