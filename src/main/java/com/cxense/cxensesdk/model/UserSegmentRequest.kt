/*
 * Request model holding user identities and site group IDs, serialized as identities and
 * siteGroupIds.
 */
package com.cxense.cxensesdk.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserSegmentRequest(
	@Json(name = "identities")
	val identities: List<UserIdentity>,
	@Json(name = "siteGroupIds")
	val siteGroups: List<String>
)
