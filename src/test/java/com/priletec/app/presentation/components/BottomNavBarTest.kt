/*
 * Renders BottomNavBar alone under Robolectric, with a plain Application so none of the app's own
 * startup runs, and checks which item reports selected and what the click callback receives.
 */
package com.priletec.app.presentation.components

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BottomNavBarTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun marksOnlyTheCurrentRouteAndHandsOnTheClickedItem() {
        val clicked = mutableListOf<BottomNavItem>()
        // The route "messages" must select only BottomNavItem.MESSAGES, and clicks are collected
        // into the list instead of navigating anywhere.
        compose.setContent { BottomNavBar(currentRoute = "messages", onItemClick = { clicked += it }) }

        BottomNavItem.entries.forEach { item ->
            val node = compose.onNodeWithContentDescription(item.label)
            if (item == BottomNavItem.MESSAGES) node.assertIsSelected() else node.assertIsNotSelected()
        }
        compose.onNodeWithContentDescription(BottomNavItem.WALLET.label).performClick()
        // Exactly one entry, WALLET, shows that a single click gives a single callback carrying
        // that item.
        assertEquals(listOf(BottomNavItem.WALLET), clicked)
    }
}
