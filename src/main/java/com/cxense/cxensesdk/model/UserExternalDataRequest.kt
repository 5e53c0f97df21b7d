/*
 * Holds a required type and an optional id and filter, serialized under the same JSON key names.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserExternalDataRequest(
    @Json(name = "type")
    val type: String,
    @Json(name = "id")
    val id: String?,
    @Json(name = "filter")
    val filter: String?
)
