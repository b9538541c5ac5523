/*
 * Holds one chat member's profile and read state as Gson maps it from JSON.
 */
package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * The JSON key userId fills property id; unreadCount and tipsEnabled are nullable, so absent
 * differs from zero or false.
 */
data class ChatParticipantDto(
    @SerializedName("userId") val id: String? = null,
    @SerializedName("displayName") val displayName: String? = null,
    @SerializedName("profilePhotoUrl") val profilePhotoUrl: String? = null,
    @SerializedName("isAnonymous") val isAnonymous: Boolean = false,
    @SerializedName("reputationStars") val reputationStars: Double = 0.0,
    @SerializedName("role") val role: String? = null,
    @SerializedName("unreadCount") val unreadCount: Int? = null,
    @SerializedName("tipsEnabled") val tipsEnabled: Boolean? = null,
    @SerializedName("lastReadAt") val lastReadAt: String? = null
)
