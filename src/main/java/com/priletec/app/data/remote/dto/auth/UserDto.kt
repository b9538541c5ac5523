/*
 * Holds a user, anonymous or not, as Gson maps it from the JSON keys named in each SerializedName
 * annotation.
 */
package com.priletec.app.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Only id and isAnonymous lack defaults; profile strings may be null and language is es unless
 * set.
 */
data class UserDto(
    @SerializedName("id") val id: String,
    @SerializedName("isAnonymous") val isAnonymous: Boolean,
    @SerializedName("anonymousCode") val anonymousCode: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("fullName") val fullName: String? = null,
    @SerializedName("profilePhotoUrl") val profilePhotoUrl: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("reputationStars") val reputationStars: Double = 0.0,
    @SerializedName("totalRatingsReceived") val totalRatingsReceived: Int = 0,
    @SerializedName("isVerified") val isVerified: Boolean = false,
    @SerializedName("language") val language: String = "es"
)
