/*
 * Draws a labelled column of pending request cards inside a lazy list item, one card per entry in
 * the state's respondingRequests, each opening that request's detail when tapped.
 */
package com.priletec.app.presentation.screens.messages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.priletec.app.domain.model.Request

class RequestItemsContent(
    private val state: State<MessagesState>,
    private val onNavigateToRequestDetail: (String) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                "Mis entregas pendientes",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            // Reading state.value during composition makes this block recompose when the state
            // changes, and an empty list leaves only the heading. The cards come from forEach, not
            // lazy items, so all are composed at once inside this one list item; each card's click
            // passes req.id.
            state.value.respondingRequests.forEach { req ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .clickable { onNavigateToRequestDetail(req.id) },
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xFFE3F2FD)
                    )
                ) {
                    // The card body is drawn by RequestCardContent from the same request.
                    RequestCardContent(req)
                }
            }
        }
    }
}
