package com.aries.focuslist

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.aries.focuslist.ui.screen.AboutScreen

// Content of the about destination in the navigation graph.
internal fun AboutRouteContent(
    innerPadding: PaddingValues,
    context: Context,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    AboutScreen(
        innerPadding = innerPadding,
        onOpenPrivacyPolicy = { url -> openPrivacyPolicy(context, url) },
    )
}
