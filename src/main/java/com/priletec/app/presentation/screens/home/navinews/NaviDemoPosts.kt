/*
 * Provides up to two built-in example posts for the NaviNews list, a row composable shared by
 * example and real posts, and a bottom sheet with an example's full info. naviDemoPostsToFill
 * picks how many examples to add for a given real post count. naviDemoOffset gives each example a
 * (lat, lng) shift by its list position. NaviDemoRow renders an example through NaviRow, and
 * NaviDemoSheet shows its details. Paid examples start locked (blurred image, lock icon, price
 * label), and the sheet keeps a local revealed flag that its unlock button sets. Free examples are
 * never blurred.
 */
package com.priletec.app.presentation.screens.home.navinews

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.priletec.app.R
import com.priletec.app.presentation.components.NearButton

// ─────────────────────────────────────────────────────────────────────────────
// Ejemplos de publicaciones en Navinews.
//
// Si no hay suficientes publicaciones reales (al menos 2) se muestran estas
// como ejemplo. Al tocar una se abre su info: las de PAGO vienen BLOQUEADAS
// (desenfocada + icono de candado + monto) con un botón para desbloquearla
// gratis y ver cómo funciona; las GRATIS se dejan ver normal.
// ─────────────────────────────────────────────────────────────────────────────

private val DEMO_SHARE = NaviDemoPost(
    id = "demo-share",
    imageRes = R.drawable.navinews_demo_share,
    title = "¿Viste algo interesante? ¡Compártelo!",
    description =
        "Gana dinero publicando algo interesante. Pones un precio y cada persona que quiera ver " +
        "tu publicación lo paga para desbloquearla.\n\n" +
        "Importante: no cobras al instante. Todo lo que recaude tu publicación se te paga junto " +
        "al final del día, cuando expira (dura 24h). Mientras más interesante sea, más ganas.\n\n" +
        "Si tu publicación es retirada por reportes antes de expirar, no recibes lo recaudado.\n\n" +
        "Esta publicación de ejemplo está borrosa: desbloquéala gratis para ver cómo funciona.",
    isPaid = true,
    priceLabel = "Ejemplo"
)

/**
 * The free example. Because isPaid is false, NaviDemoRow draws it unlocked and NaviRow colors its
 * "Gratis" label with the primary color.
 */
private val DEMO_ALERT = NaviDemoPost(
    id = "demo-alert",
    imageRes = R.drawable.navinews_demo_alert,
    title = "Avisa de acontecimientos",
    description =
        "¿Un accidente, un desastre, tráfico o algo importante para tu comunidad? Publícalo GRATIS.\n\n" +
        "Las publicaciones gratuitas se ven al instante (sin desenfoque) y ayudan a mantener " +
        "informada a la gente cerca de ti. Comparte lo que consideres beneficioso para la sociedad.",
    isPaid = false,
    priceLabel = "Gratis"
)

/**
 * Tops the list up to two posts. realCount 0 gives both examples, 1 gives only DEMO_SHARE, and 2
 * or more gives (2 - n) < 0, which is coerced to 0 and yields an empty list. A negative count such
 * as -3 gives 5, which is capped at all.size = 2.
 */
fun naviDemoPostsToFill(realCount: Int): List<NaviDemoPost> {
    // The order matters. take keeps items from the front, so when only one example is needed it is
    // always the paid DEMO_SHARE.
    val all = listOf(DEMO_SHARE, DEMO_ALERT)
    // The coerceIn upper bound keeps the count within the two examples that exist.
    val needed = (2 - realCount).coerceIn(0, all.size)
    return all.take(needed)
}

// Desplazamiento (lat, lng) de cada ejemplo según su posición en la lista.
fun naviDemoOffset(index: Int): Pair<Double, Double> = when (index) {
    // Indexes 0 and 1 get fixed shifts in roughly opposite directions so the first two examples
    // don't overlap.
    0 -> 0.0015 to 0.0017
    // Any later index moves diagonally by (index + 1) * 0.0012. For example, index 2 gives
    // (0.0036, -0.0036), which keeps growing away from the earlier ones.
    1 -> (-0.0017) to (-0.0013)
    else -> ((index + 1) * 0.0012) to (-((index + 1) * 0.0012))
}

/**
 * A paid example maps to locked = true and isFree = false, and a free one to the reverse. The
 * subtitle is the same fixed text for every example.
 */
@Composable
fun NaviDemoRow(demo: NaviDemoPost, onClick: () -> Unit) = NaviRow(
    painter = painterResource(demo.imageRes),
    imageDescription = demo.title,
    locked = demo.isPaid,
    isFree = !demo.isPaid,
    title = demo.title,
    subtitle = "Ejemplo · toca para conocer cómo publicar",
    priceLabel = demo.priceLabel,
    onClick = onClick,
)

/**
 * A row of the NaviNews list (demo or real post): the thumbnail, blurred with a lock while
 * [locked], the title and subtitle, and the price label.
 */
@Composable
internal fun NaviRow(
    painter: Painter,
    imageDescription: String?,
    locked: Boolean,
    isFree: Boolean,
    title: String,
    subtitle: String,
    priceLabel: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding in the modifier chain, so the padded area also responds to
    // taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Miniatura — las bloqueadas vienen desenfocadas y con candado.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // matchParentSize fills the clipped 52dp square, and Crop fills it without
            // letterboxing. A light 10dp blur is applied only while locked.
            Image(
                painter = painter,
                contentDescription = imageDescription,
                modifier = Modifier.matchParentSize()
                    .then(if (locked) Modifier.blur(10.dp) else Modifier),
                contentScale = ContentScale.Crop
            )
            // The Box stacks later children on top, so the lock is drawn over the blurred
            // thumbnail.
            if (locked) {
                Icon(
                    Icons.Default.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
            }
        }

        Spacer(Modifier.width(12.dp))

        // weight(1f) gives the text column all the width left over. The price label keeps its
        // natural width at the right edge, and long titles and subtitles are cut to one line with
        // an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Free posts use the primary color and paid ones use tertiary, matching the label's
        // meaning.
        Text(
            priceLabel,
            color = if (isFree) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.tertiary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

// ── Info completa de la publicación de ejemplo ────────────────────────────────
// Las de PAGO vienen BLOQUEADAS (desenfocada + candado + monto) hasta que se
// desbloqueen; "Desbloquear" revela la vista y el usuario aprende cómo funciona.
// Las GRATIS se muestran siempre. "Crear Publicación" te lleva a crear la tuya.
@Composable
fun NaviDemoSheet(
    demo: NaviDemoPost,
    onCreate: () -> Unit,
    onDismiss: () -> Unit
) {
    // Las gratuitas ya vienen reveladas; las de pago empiezan bloqueadas.
    var revealed by remember { mutableStateOf(!demo.isPaid) }
    // This is true only for a paid post that hasn't been unlocked yet. Free posts start with
    // revealed = true, so for them it is always false.
    val blurred = demo.isPaid && !revealed

    // Swiping the sheet away or tapping outside it calls onDismiss, the same callback the "Cerrar"
    // button uses.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // verticalScroll lets the long descriptions fit on short screens. The padding comes after
        // the scroll modifier, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp)
        ) {
            // Imagen (bloqueada + candado para las de pago)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                // The blur here is 60dp, much stronger than the row's 10dp, so the larger 220dp
                // image stays unreadable while locked.
                Image(
                    painter = painterResource(demo.imageRes),
                    contentDescription = demo.title,
                    modifier = Modifier.matchParentSize()
                        .then(if (blurred) Modifier.blur(60.dp) else Modifier),
                    contentScale = ContentScale.Crop
                )
                // The overlay, lock and price exist only while blurred, so revealing the post
                // removes all three together.
                if (blurred) {
                    // The 45% black layer darkens the blurred picture so the white lock and price
                    // stay legible on any image.
                    Box(
                        modifier = Modifier.matchParentSize()
                            .background(Color.Black.copy(alpha = 0.45f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Default.Lock,
                                contentDescription = null,
                                modifier = Modifier.size(32.dp),
                                tint = Color.White
                            )
                            Spacer(Modifier.height(6.dp))
                            // Shows the post's priceLabel, which is "Ejemplo" for the paid
                            // example, in place of a real amount.
                            Text(
                                demo.priceLabel,
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            Text(
                demo.title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )

            Spacer(Modifier.height(8.dp))

            // The description is plain text. Its blank lines come from the "\n\n" separators in
            // the example strings.
            Text(
                demo.description,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(Modifier.height(20.dp))

            // Setting revealed to true recomposes the sheet, blurred becomes false, and this
            // button disappears together with the overlay. The post can't be locked again while
            // the sheet stays in composition.
            if (blurred) {
                NearButton(
                    text = "Desbloquear (es un ejemplo)",
                    onClick = { revealed = true }
                )
                Spacer(Modifier.height(8.dp))
            }

            // Shown for both paid and free examples. It only calls onCreate and does not dismiss
            // the sheet itself.
            NearButton(
                text = "Crear Publicación",
                onClick = onCreate
            )

            Spacer(Modifier.height(8.dp))

            // Closes the sheet through the same onDismiss used by the sheet's own dismiss gesture.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Cerrar")
            }
        }
    }
}
