/*
 * Immutable screen state for composing a free or paid post: photo, text, pricing choices with IAP
 * tiers, and the publish progress, error and done flags.
 */
package com.priletec.app.presentation.screens.home.navinews

import android.net.Uri
import com.priletec.app.data.remote.dto.payment.IapTierDto
import com.priletec.app.domain.model.NaviPayModel

/**
 * A fresh instance starts with no photo, empty text, paid per-view at price 5 and no tier chosen;
 * every field is val, so changes go through copy().
 */
data class CreateNaviPostState(
    val photoUri: Uri? = null,
    val description: String = "",
    val isFree: Boolean = false,
    val payModel: NaviPayModel = NaviPayModel.PER_VIEW,
    val price: Int = 5,
    val priceTier: Int? = null,     // IAP tier
    val isDirect: Boolean = false,
    val tiers: List<IapTierDto> = emptyList(),  // available IAP tiers
    val isPublishing: Boolean = false,
    val error: String? = null,
    val published: Boolean = false
)
