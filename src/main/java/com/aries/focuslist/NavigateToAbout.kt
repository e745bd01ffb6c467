/*
 * Callback that hands the stored about route and NavHostController to navigateSingle.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController

class NavigateToAbout(
    private val aboutRoute: String,
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navigateSingle(navController, aboutRoute)
    }
}
