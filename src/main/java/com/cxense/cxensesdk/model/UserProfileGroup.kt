/*
 * Group read by Moshi with a count and a weight; only the group name may be null.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserProfileGroup(
    @Json(name = "group") val group: String?,
    @Json(name = "count") val count: Int,
    @Json(name = "weight") val weight: Double
)
