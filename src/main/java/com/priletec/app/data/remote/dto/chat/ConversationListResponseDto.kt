package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Conversation List Response DTO
 *
 * Response para listar conversaciones de un usuario.
 *
 * **Características:**
 * - Preview del último mensaje
 * - Información del otro usuario
 * - Timer de expiración
 * - Contador de mensajes no leídos
 */
data class ConversationListResponseDto(
    @SerializedName("id")
    val id: String,

    @SerializedName("requestId")
    val requestId: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("otherUserId")
    val otherUserId: String,

    @SerializedName("otherUserDisplayName")
    val otherUserDisplayName: String,

    @SerializedName("otherUserIsAnonymous")
    val otherUserIsAnonymous: Boolean,

    @SerializedName("otherUserProfilePhotoUrl")
    val otherUserProfilePhotoUrl: String? = null,

    @SerializedName("lastMessagePreview")
    val lastMessagePreview: String? = null,

    @SerializedName("lastMessageType")
    val lastMessageType: String? = null,

    @SerializedName("lastMessageAt")
    val lastMessageAt: String? = null,

    @SerializedName("lastMessageIsFromMe")
    val lastMessageIsFromMe: Boolean? = null,

    @SerializedName("unreadCount")
    val unreadCount: Int = 0,

    @SerializedName("totalMessages")
    val totalMessages: Int = 0,

    @SerializedName("requestLocationAddress")
    val requestLocationAddress: String? = null, // Ubicación de la solicitud

    @SerializedName("requestRewardNears")
    val requestRewardNears: Int? = null,

    @SerializedName("createdAt")
    val createdAt: String? = null,

    @SerializedName("expiresAt")
    val expiresAt: String,

    @SerializedName("remainingSeconds")
    val remainingSeconds: Long, // Segundos hasta expiración

    @SerializedName("isExpired")
    val isExpired: Boolean = false,

    @SerializedName("updatedAt")
    val updatedAt: String? = null
)
