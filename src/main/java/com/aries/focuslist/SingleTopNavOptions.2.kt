package com.aries.focuslist

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        // Navigating to the current top destination reuses it instead of stacking a copy.
        navOptions.launchSingleTop = true
    }
}
