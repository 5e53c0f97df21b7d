/*
 * Page context serialized by a Moshi-generated adapter. Only url is a required string; four fields
 * may be null. The categories map and the three lists are mutable, non-null collections that a
 * caller can fill after construction.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class WidgetContext(
    @Json(name = "url") val url: String,
    @Json(name = "referrer") val referrer: String?,
    @Json(name = "pageclass") val pageclass: String?,
    @Json(name = "sentiment") val sentiment: String?,
    @Json(name = "recommending") val recommending: Boolean?,
    @Json(name = "categories") val categories: MutableMap<String, String>,
    @Json(name = "keywords") val keywords: MutableList<String>,
    @Json(name = "neighbors") val neighbors: MutableList<String>,
    @Json(name = "parameters") val parameters: MutableList<ContextParameter>
)
