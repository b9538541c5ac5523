package com.priletec.app.presentation.theme

import androidx.compose.ui.graphics.Color

/** Naranja de marca de Near. */
val NearOrange = Color(0xFFF97316)
