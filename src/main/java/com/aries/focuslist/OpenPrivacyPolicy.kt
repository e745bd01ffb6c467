/*
 * Callback that passes its stored Context and the given url to openPrivacyPolicy.
 */
package com.aries.focuslist

import android.content.Context

class OpenPrivacyPolicy(private val context: Context) : (String) -> Unit {
    override fun invoke(url: String) {
        openPrivacyPolicy(context, url)
    }
}
