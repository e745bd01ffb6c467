/*
 * Navigation options that only set launchSingleTop, kept as one stateless shared object.
 */
package com.aries.focuslist

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
