package com.priletec.app.presentation.screens.home.navinews

import androidx.annotation.DrawableRes

/** Post NAVI demo. `imageRes` apunta a un drawable. */
data class NaviDemoPost(
    val id: String,
    @DrawableRes val imageRes: Int,
    val title: String,
    val description: String,
    /** true = de pago, false = gratis. */
    val isPaid: Boolean,
    /** Precio formateado a mostrar. */
    val priceLabel: String,
)
