/*
 * Pair written by a Moshi-generated adapter; the property seconds is serialized under the key
 * visibilitySeconds.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Impression(
    @Json(name = "clickUrl") val clickUrl: String,
    @Json(name = "visibilitySeconds") val seconds: Int
)
