/*
 * Wraps the list read from the JSON key data; it defaults to an empty list.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserExternalDataResponse(
    @Json(name = "data") val items: List<UserExternalData> = emptyList()
)
