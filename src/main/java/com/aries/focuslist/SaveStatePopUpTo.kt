/*
 * A popUpTo option that saves the popped destinations' state for later restoration.
 */
package com.aries.focuslist

import androidx.navigation.PopUpToBuilder

internal object SaveStatePopUpTo : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.saveState = true
    }
}
