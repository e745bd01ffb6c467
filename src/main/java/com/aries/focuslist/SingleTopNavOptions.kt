package com.aries.focuslist

import androidx.navigation.NavOptionsBuilder

/**
 * Reuses the destination if already on top instead of stacking a duplicate.
 */
internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
    }
}
