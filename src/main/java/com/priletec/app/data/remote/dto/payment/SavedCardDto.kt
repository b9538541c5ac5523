/*
 * Gson-mapped model of a saved card in which only id is non-nullable; every other field is
 * nullable or defaults, with isDefault falling back to false.
 */
package com.priletec.app.data.remote.dto.payment

import com.google.gson.annotations.SerializedName

data class SavedCardDto(
    @SerializedName("id") val id: String,
    @SerializedName("lastFourDigits") val lastFourDigits: String? = null,
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("expirationMonth") val expirationMonth: Int? = null,
    @SerializedName("expirationYear") val expirationYear: Int? = null,
    @SerializedName("isDefault") val isDefault: Boolean = false,
    @SerializedName("alias") val alias: String? = null
)
