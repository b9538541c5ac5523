package com.priletec.app.presentation.screens.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.priletec.app.presentation.screens.home.HomeTab

/** Pestañas del Home: Todo, NaviNews y A/B Trust. */
@Composable
fun HomeTabs(selected: HomeTab, onTabSelected: (HomeTab) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        HomeTab.entries.forEach { tab ->
            FilterChip(
                selected = tab == selected,
                onClick = { onTabSelected(tab) },
                label = {
                    Text(
                        when (tab) {
                            HomeTab.ALL -> "Todo"
                            HomeTab.NAVINEWS -> "NaviNews"
                            HomeTab.ABTRUST -> "A/B Trust"
                        }
                    )
                },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.tertiary,
                    selectedLabelColor = MaterialTheme.colorScheme.onTertiary,
                ),
            )
        }
    }
}
