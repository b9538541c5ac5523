/*
 * Shows a full-screen dialog with a WebView that renders a card form from an HTML string and
 * tokenizes the card in the page with the Mercado Pago JS SDK. The page sends the result through
 * the PuenteTarjeta JavaScript interface. Its callbacks either forward the token to onSuccess or
 * put a message into the local error state shown above the form. When cardId is set, the form
 * shrinks to a CVV field for that saved card, and the title shows the card's brand and last
 * digits.
 */
package com.priletec.app.presentation.screens.cards

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import org.json.JSONObject

/**
 * Formulario de tarjeta de Mercado Pago en un WebView. La tarjeta se tokeniza con
 * MercadoPago.js y el token vuelve por [PuenteTarjeta] a [onSuccess].
 * Con [cardId] (tarjeta guardada) solo se pide el CVV.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun AddCardWebView(
    publicKey: String,
    onSuccess: (String) -> Unit,
    onDismiss: () -> Unit,
    cardId: String? = null,
    cardBrand: String? = null,
    cardLastFourDigits: String? = null
) {
    // The WebView and its bridge are built once in the factory, so the bridge reads onSuccess
    // through this updated state. Without it, a later recomposition with a new lambda would still
    // call the first one.
    val alRecibirToken by rememberUpdatedState(onSuccess)
    // Set by the bridge's failure callback and cleared on each delivered token; it lasts only
    // while this dialog stays in composition.
    var error by remember { mutableStateOf<String?>(null) }

    // Turning off the platform width lets the Surface below fill the whole screen instead of the
    // narrow default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Column {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 4.dp, top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // For a saved card the brand's first letter is upper-cased, so "visa" and
                    // "1234" give "Visa ••••1234". A missing brand becomes "Tarjeta" and missing
                    // digits become "----".
                    val titulo = if (cardId == null) {
                        "Nueva tarjeta"
                    } else {
                        "${cardBrand?.replaceFirstChar { it.uppercase() } ?: "Tarjeta"} ••••${cardLastFourDigits ?: "----"}"
                    }
                    Text(
                        titulo,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Cerrar") }
                }
                // Sits between the title row and the form, so a failure message stays visible
                // while the page is still loaded.
                error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
                }
                // The view is destroyed in onRelease when the dialog leaves composition, so the
                // page and its bridge do not outlive it.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).apply {
                            settings.javaScriptEnabled = true
                            settings.domStorageEnabled = true
                            // The name passed here is the global object the page script calls as
                            // PuenteTarjeta.onCardToken.
                            addJavascriptInterface(
                                PuenteTarjeta(
                                    alRecibirToken = { token -> error = null; alRecibirToken(token) },
                                    alFallar = { mensaje -> error = mensaje }
                                ),
                                "PuenteTarjeta"
                            )
                            // Loads the HTML from a string with no base URL. JavaScript must be on
                            // for the form's script and the SDK it loads to run at all.
                            loadDataWithBaseURL(null, formularioTarjeta(publicKey, cardId), "text/html", "utf-8", null)
                        }
                    },
                    onRelease = { it.destroy() }
                )
            }
        }
    }
}

/** HTML del formulario; con cardId solo el CVV de la tarjeta guardada. */
private fun formularioTarjeta(publicKey: String, cardId: String?): String {
    // With cardId, only the CVV input and the submit button remain. The script then sends cardId
    // plus securityCode instead of the full card data, and the button reads "Pagar" instead of
    // "Guardar tarjeta".
    val camposTarjeta = if (cardId != null) "" else """
        <input id="cardNumber" placeholder="Número de tarjeta" inputmode="numeric" autocomplete="cc-number">
        <input id="holder" placeholder="Nombre del titular" autocomplete="cc-name">
        <div class="fila"><input id="month" placeholder="MM" inputmode="numeric"><input id="year" placeholder="AAAA" inputmode="numeric"></div>
        <select id="docType"><option value="DNI">DNI</option><option value="C.E">C.E.</option><option value="RUC">RUC</option></select>
        <input id="docNumber" placeholder="Número de documento" inputmode="numeric">
    """
    // publicKey and cardId go in through JSONObject.quote, which turns them into JS string
    // literals with quotes and backslashes escaped. On submit the script trims every field, strips
    // whitespace from the card number, awaits createCardToken and passes token.id to the bridge. A
    // missing id or any thrown error sends an empty string instead.
    return """
<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<script src="https://sdk.mercadopago.com/js/v2"></script>
<style>
body{font-family:sans-serif;margin:16px}
input,select,button{width:100%;box-sizing:border-box;padding:12px;margin:6px 0;font-size:16px;border:1px solid #E5E7EB;border-radius:10px}
.fila{display:flex;gap:8px}
button{background:#F97316;color:#fff;border:0;font-weight:bold}
</style></head><body>
<form id="f">
$camposTarjeta
<input id="cvv" placeholder="CVV" inputmode="numeric" autocomplete="cc-csc">
<button type="submit">${if (cardId == null) "Guardar tarjeta" else "Pagar"}</button>
</form>
<script>
var cardId = ${if (cardId == null) "null" else JSONObject.quote(cardId)};
document.getElementById('f').addEventListener('submit', async function (e) {
  e.preventDefault();
  var v = function (id) { return document.getElementById(id).value.trim(); };
  try {
    var mp = new MercadoPago(${JSONObject.quote(publicKey)}, { locale: 'es-PE' });
    var datos = cardId ? { cardId: cardId, securityCode: v('cvv') } : {
      cardNumber: v('cardNumber').replace(/\s/g, ''), cardholderName: v('holder'),
      cardExpirationMonth: v('month'), cardExpirationYear: v('year'), securityCode: v('cvv'),
      identificationType: v('docType'), identificationNumber: v('docNumber')
    };
    var token = await mp.createCardToken(datos);
    PuenteTarjeta.onCardToken((token && token.id) || '');
  } catch (err) {
    PuenteTarjeta.onCardToken('');
  }
});
</script></body></html>
"""
}
