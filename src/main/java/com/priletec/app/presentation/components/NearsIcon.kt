/*
 * Draws the coin drawable as a square, 16 dp unless the caller gives a size; the caller's modifier
 * is applied before the size, and screen readers announce it as "Nears".
 */
package com.priletec.app.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.priletec.app.R

/** La moneda Near junto a un monto de Nears. */
@Composable
fun NearsIcon(size: Dp = 16.dp, modifier: Modifier = Modifier) {
    Image(painter = painterResource(R.drawable.near_coin), contentDescription = "Nears", modifier = modifier.size(size))
}
