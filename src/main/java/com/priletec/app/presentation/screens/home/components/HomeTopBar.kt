/*
 * Draws the Home header as one row, with the app logo on the left and a 40 dp circular avatar
 * pushed to the right edge that reports taps through onAvatarTap.
 */
package com.priletec.app.presentation.screens.home.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.priletec.app.R

/** Barra superior del Home: logo a la izquierda y la foto del usuario, que abre el perfil. */
@Composable
fun HomeTopBar(photoUrl: String?, onAvatarTap: () -> Unit) {
    // The row is full width with 16 dp side padding. CenterVertically lines up the 32 dp tall logo
    // with the 40 dp avatar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.near_logo),
            contentDescription = "Near",
            modifier = Modifier.height(32.dp),
        )
        // The weighted spacer takes all leftover width, so the avatar stays at the right edge
        // whatever the logo's width.
        Spacer(Modifier.weight(1f))
        // Sin foto se muestra el icono de persona en el mismo círculo.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onAvatarTap),
            contentAlignment = Alignment.Center,
        ) {
            // isNullOrBlank sends null, "" and whitespace-only URLs such as "  " to the person
            // icon, so AsyncImage is only given a URL with visible characters.
            if (photoUrl.isNullOrBlank()) {
                Icon(Icons.Default.Person, contentDescription = "Perfil", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                // Crop fills the whole 40 dp square. The parent's CircleShape clip is what makes
                // the photo round, and the parent's surfaceVariant background sits behind the
                // photo.
                AsyncImage(
                    model = photoUrl,
                    contentDescription = "Perfil",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(40.dp),
                )
            }
        }
    }
}
