package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Conversation Metadata DTO
 *
 * Contiene metadata de la conversación.
 */
data class ConversationMetadataDto(
    @SerializedName("totalMessages")
    val totalMessages: Int? = null,

    @SerializedName("totalMedia")
    val totalMedia: Int? = null,

    @SerializedName("totalNearsTransferred")
    val totalNearsTransferred: Int? = null,

    @SerializedName("originalRewardNears")
    val originalRewardNears: Int? = null,

    @SerializedName("originalRewardPen")
    val originalRewardPen: Double? = null
)
