/*
 * JSON body that names a user by type and id, written by a Moshi-generated adapter; groups, recent
 * and identityTypes default to null.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserDataRequest(
    @Json(name = "type") val type: String,
    @Json(name = "id") val id: String,
    @Json(name = "groups") val groups: List<String>? = null,
    @Json(name = "recent") val recent: Boolean? = null,
    @Json(name = "identityTypes") val identityTypes: List<String>? = null
)
