package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Message Content DTO
 *
 * Contenido del mensaje según el tipo.
 */
data class MessageContentDto(
    @SerializedName("text")
    val text: String? = null,

    @SerializedName("media")
    val media: MessageMediaDto? = null,

    @SerializedName("systemEvent")
    val systemEvent: SystemEventDto? = null
)
