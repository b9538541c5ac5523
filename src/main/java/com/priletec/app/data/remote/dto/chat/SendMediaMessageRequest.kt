/*
 * Holds the body sent to post a chat media message; each Gson annotation fixes a field's JSON key,
 * so renaming a Kotlin property leaves the wire format unchanged.
 */
package com.priletec.app.data.remote.dto.chat

import com.google.gson.annotations.SerializedName

/**
 * Only url, publicId and mediaType must be given; priceNears and tipAmount default to 0, and every
 * other field defaults to null.
 */
data class SendMediaMessageRequest(
    @SerializedName("url")          val url: String,
    @SerializedName("publicId")     val publicId: String,
    @SerializedName("thumbnailUrl") val thumbnailUrl: String? = null,
    @SerializedName("blurredUrl")   val blurredUrl: String? = null,
    @SerializedName("mediaType")    val mediaType: String,
    @SerializedName("caption")      val caption: String? = null,
    /** Price in NEARs. */
    @SerializedName("priceNears")   val priceNears: Int = 0,
    /** Price in PEN. */
    @SerializedName("pricePen")     val pricePen: Double? = null,
    @SerializedName("tipAmount")    val tipAmount: Int = 0,
    /** File size in bytes. */
    @SerializedName("sizeBytes")    val sizeBytes: Int? = null,
    /** Pixel dimensions. */
    @SerializedName("width")        val width: Int? = null,
    @SerializedName("height")       val height: Int? = null,
    /** Duration in seconds. */
    @SerializedName("durationSeconds") val durationSeconds: Int? = null,
)
