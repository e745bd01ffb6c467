/*
 * Pops the top destination off the back stack and ignores the Boolean result.
 */
package com.aries.focuslist

import androidx.navigation.NavHostController

internal class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
