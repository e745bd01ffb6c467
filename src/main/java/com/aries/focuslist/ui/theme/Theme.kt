/*
 * Builds a light and a dark Material 3 colour scheme from the Color.kt palette and wraps content
 * in MaterialTheme, choosing the scheme from the caller's flag.
 */
package com.aries.focuslist.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val LightColors = lightColorScheme(
	primary = FocusGreen,
	secondary = FocusOrange,
	tertiary = FocusOrange,
	background = FocusSurface,
	surface = Color.White,
)

private val DarkColors = darkColorScheme(
	primary = FocusDarkAccent,
	secondary = FocusOrange,
	tertiary = FocusOrange,
	background = FocusDarkBackground,
	surface = FocusDarkSurface,
)

@Composable
fun FocusTheme(
	darkTheme: Boolean,
	content: @Composable () -> Unit,
) {
	// The caller supplies darkTheme; nothing here reads the system setting, so false always
	// selects LightColors.
	MaterialTheme(
		colorScheme = if (darkTheme) DarkColors else LightColors,
		typography = appTypography,
		content = content,
	)
}
