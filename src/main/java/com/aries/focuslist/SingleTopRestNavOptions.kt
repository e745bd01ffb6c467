/*
 * Same single-top setting as SingleTopNavOptions, passed when SaveReviewAndStartRest opens rest.
 */
package com.aries.focuslist

import androidx.navigation.NavOptionsBuilder

internal object SingleTopRestNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
