package com.aries.focuslist.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One entry of the bottom bar: its route, its label, and the icons shown when it is and is not
 * selected.
 */
data class FocusDestination(
    val route: String,
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
