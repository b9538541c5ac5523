package com.priletec.app.presentation.screens.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel
import com.priletec.app.presentation.screens.home.navinews.precioDePublicacion
import com.priletec.app.util.toRemainingTime

/** Fila de una publicación real en la lista de NaviNews; igual que NaviDemoRow pero con datos del servidor. */
@Composable
internal fun NaviPostRow(post: NaviMapPost, state: NaviNewsState, viewModel: NaviNewsViewModel) {
    // Bloqueada mientras sea de pago y no esté desbloqueada.
    val locked = !post.isFree && !post.isUnlocked
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { NaviPostTapAction(viewModel, post) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            AsyncImage(
                model = post.thumbnailUrl,
                contentDescription = null,
                modifier = Modifier.matchParentSize()
                    .then(if (locked) Modifier.blur(10.dp) else Modifier),
                contentScale = ContentScale.Crop
            )
            if (locked) {
                Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
            }
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                post.descriptionPreview.ifBlank { "Publicación" },
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                "Quedan ${post.remainingSeconds.toRemainingTime()} · ${post.unlockCount} desbloqueos",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Text(
            precioDePublicacion(post.isFree, post.pricePerView, post.priceTier, state.tiers),
            color = if (post.isFree) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.tertiary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
