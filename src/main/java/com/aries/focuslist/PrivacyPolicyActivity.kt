/*
 * Activity whose whole content is a single WebView. It loads the address passed in the privacy_url
 * extra and leaves the view empty when that extra is absent.
 */
package com.aries.focuslist

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity

/**
 * Shows the privacy policy page whose address comes in the extra "privacy_url".
 */
class PrivacyPolicyActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("privacy_url")?.let(webView::loadUrl)
    }
}
