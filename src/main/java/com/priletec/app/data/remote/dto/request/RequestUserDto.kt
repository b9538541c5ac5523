/*
 * Holds a user's profile and rating data under JSON keys that match the property names. Kotlin
 * defaults apply only to objects built in code, since Gson sets fields by reflection when parsing.
 */
package com.priletec.app.data.remote.dto.request

import com.google.gson.annotations.SerializedName

data class RequestUserDto(
    @SerializedName("id") val id: String,
    @SerializedName("fullName") val fullName: String? = null,
    @SerializedName("displayName") val displayName: String,
    @SerializedName("profilePhotoUrl") val profilePhotoUrl: String? = null,
    @SerializedName("reputationStars") val reputationStars: Double,
    @SerializedName("totalRatingsReceived") val totalRatingsReceived: Int = 0,
    @SerializedName("isAnonymous") val isAnonymous: Boolean,
    @SerializedName("isVerified") val isVerified: Boolean = false
)
