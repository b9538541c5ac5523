/*
 * Draws the main bottom navigation bar with one tab per BottomNavItem entry, in declaration order.
 * The caller passes in the current route and receives the clicks. The bar keeps no state of its
 * own, so the selected tab changes only when the caller supplies a new currentRoute.
 */
package com.priletec.app.presentation.components

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Componente de Bottom Navigation Bar para la navegación principal.
 * Usa el color terciario del tema para los iconos seleccionados.
 */
@Composable
fun BottomNavBar(
    currentRoute: String?,
    onItemClick: (BottomNavItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The bar is fixed at 64 dp high and has no tonal elevation, so it blends into the screen
    // background.
    NavigationBar(
        modifier = modifier.height(64.dp),
        containerColor = MaterialTheme.colorScheme.background,
        tonalElevation = 0.dp
    ) {
        // A tab is selected only when currentRoute equals its route string exactly, so a null
        // route, or one such as "messages/42", selects no tab.
        BottomNavItem.entries.forEach { item ->
            val isSelected = currentRoute == item.route
            
            // The indicator is painted in the background color, so the selected tab shows only
            // through its filled icon and tertiary tint; no label slot is given, so label serves
            // only as the accessibility description.
            NavigationBarItem(
                selected = isSelected,
                onClick = { onItemClick(item) },
                icon = {
                    Icon(
                        imageVector = if (isSelected) item.selectedIcon else item.unselectedIcon,
                        contentDescription = item.label,
                        modifier = Modifier.size(26.dp)
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.tertiary,
                    indicatorColor = MaterialTheme.colorScheme.background,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}
