/*
 * Fixed, fully opaque colours that Theme.kt assembles into the app's light and dark Material
 * schemes.
 */
package com.aries.focuslist.ui.theme

import androidx.compose.ui.graphics.Color

val FocusGreen = Color(0xFF0D8B72)

val FocusMint = Color(0xFFD9F3EC)

val FocusOrange = Color(0xFFF59E0B)

val FocusSurface = Color(0xFFFFFBF4)

val FocusDarkBackground = Color(0xFF101513)

val FocusDarkSurface = Color(0xFF18201D)

val FocusDarkAccent = Color(0xFF4CD2AE)
