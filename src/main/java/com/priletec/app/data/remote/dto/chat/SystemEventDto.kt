/*
 * Holds a chat system event's JSON fields: a required type, an optional data string, and display
 * text that defaults to an empty string.
 */
package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

data class SystemEventDto(
    @SerializedName("eventType")      val eventType: String,
    @SerializedName("eventData")      val eventData: String? = null,
    @SerializedName("displayMessage") val displayMessage: String = "",
)
