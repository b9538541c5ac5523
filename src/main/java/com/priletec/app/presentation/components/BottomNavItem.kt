/*
 * Defines the fixed set of main navigation tabs, each pairing a route string with a filled icon,
 * an outlined icon and a label. BottomNavBar walks these entries in declaration order and shows
 * selectedIcon when a tab's route equals the current route. Otherwise it shows unselectedIcon, and
 * it uses label only as the content description.
 */
package com.priletec.app.presentation.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.outlined.ChatBubbleOutline as ChatBubbleOutlineOutlined
import androidx.compose.material.icons.outlined.Home as HomeOutlined
import androidx.compose.material.icons.outlined.LocationOn as LocationOnOutlined
import androidx.compose.material.icons.outlined.Person as PersonOutlined
import androidx.compose.material.icons.outlined.Receipt as ReceiptOutlined
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Items de navegación de la app:
 * - Home: casa
 * - Messages: burbuja de chat (conversaciones)
 * - Requests: pin de ubicación (mapa)
 * - Wallet: recibo (transacciones)
 * - Profile: persona
 */
enum class BottomNavItem(
    val route: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val label: String
) {
    /**
     * Each route string must match a navigation destination exactly, since the bar selects a tab
     * by plain string equality.
     */
    HOME(
        route = "home",
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.HomeOutlined,
        label = "Inicio"
    ),
    MESSAGES(
        route = "messages",
        selectedIcon = Icons.Filled.ChatBubbleOutline,
        unselectedIcon = Icons.Outlined.ChatBubbleOutlineOutlined,
        label = "Mensajes"
    ),
    /**
     * The route is "map" while the label reads "Request"; only the route takes part in selection,
     * and the label is what screen readers announce.
     */
    MAP(
        route = "map",
        selectedIcon = Icons.Filled.LocationOn,
        unselectedIcon = Icons.Outlined.LocationOnOutlined,
        label = "Request"
    ),
    WALLET(
        route = "wallet",
        selectedIcon = Icons.Filled.Receipt,
        unselectedIcon = Icons.Outlined.ReceiptOutlined,
        label = "Wallet"
    ),
    /**
     * This is the last entry, so it is the last tab; adding or reordering entries changes the bar
     * with no other edit.
     */
    PROFILE(
        route = "profile",
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.PersonOutlined,
        label = "Perfil"
    )
}
