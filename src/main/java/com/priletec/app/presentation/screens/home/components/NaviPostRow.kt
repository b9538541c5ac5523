package com.priletec.app.presentation.screens.home.components

import androidx.compose.runtime.Composable
import coil.compose.rememberAsyncImagePainter
import com.priletec.app.domain.model.NaviMapPost
import com.priletec.app.presentation.screens.home.navinews.NaviNewsState
import com.priletec.app.presentation.screens.home.navinews.NaviNewsViewModel
import com.priletec.app.presentation.screens.home.navinews.NaviRow
import com.priletec.app.presentation.screens.home.navinews.precioDePublicacion
import com.priletec.app.util.toRemainingTime

/** Fila de una publicación real en la lista de NaviNews; la misma fila que NaviDemoRow, con datos del servidor. */
@Composable
internal fun NaviPostRow(post: NaviMapPost, state: NaviNewsState, viewModel: NaviNewsViewModel) = NaviRow(
    painter = rememberAsyncImagePainter(post.thumbnailUrl),
    imageDescription = null,
    // Bloqueada mientras sea de pago y no esté desbloqueada.
    locked = !post.isFree && !post.isUnlocked,
    isFree = post.isFree,
    title = post.descriptionPreview.ifBlank { "Publicación" },
    subtitle = "Quedan ${post.remainingSeconds.toRemainingTime()} · ${post.unlockCount} desbloqueos",
    priceLabel = precioDePublicacion(post.isFree, post.pricePerView, post.priceTier, state.tiers),
    onClick = { NaviPostTapAction(viewModel, post) },
)
