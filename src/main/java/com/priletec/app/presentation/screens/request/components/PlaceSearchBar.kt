/*
 * Draws a place search field with a results card below it and holds no state of its own: the
 * caller owns the query, the results, whether they show and the searching flag, and receives
 * typing, clearing and picks through callbacks. While isSearching is true, the field shows a
 * spinner where the clear button would be. The results card appears only when showResults is true
 * and there is at least one result.
 */
package com.priletec.app.presentation.screens.request.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.priletec.app.util.PlaceResult

/**
 * Buscador de lugares: campo de texto y, debajo, la lista de resultados. Tocar un resultado
 * entrega su placeId a [onPlaceSelected]; la X borra el texto y cierra la lista.
 */
@Composable
fun PlaceSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    results: List<PlaceResult>,
    showResults: Boolean,
    isSearching: Boolean,
    onPlaceSelected: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text("Buscar un lugar...") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = {
                if (isSearching) {
                    // The spinner replaces the clear button, so the query cannot be cleared from
                    // here while isSearching is true.
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                } else if (query.isNotEmpty()) {
                    // The clear button shows only for a non-empty query with no search running; it
                    // sends the empty query first and calls onDismiss after.
                    IconButton(onClick = { onQueryChange(""); onDismiss() }) {
                        Icon(Icons.Default.Close, contentDescription = "Borrar búsqueda")
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surface,
                unfocusedContainerColor = MaterialTheme.colorScheme.surface
            ),
            modifier = Modifier.fillMaxWidth()
        )

        // With no results, nothing is drawn below the field, not even a "no results" line, even if
        // showResults is true.
        if (showResults && results.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Card(
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // The card is capped at 240 dp of results and scrolls past that.
                LazyColumn(modifier = Modifier.heightIn(max = 240.dp)) {
                    // placeId is the item key, and LazyColumn keys must be unique, so results must
                    // not repeat a placeId.
                    items(results, key = { it.placeId }) { place ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onPlaceSelected(place.placeId) }
                                .padding(horizontal = 16.dp, vertical = 10.dp)
                        ) {
                            Text(
                                text = place.name,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Medium
                            )
                            // The address line is omitted when blank, so a result may show only
                            // its name.
                            if (place.address.isNotBlank()) {
                                Text(
                                    text = place.address,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
