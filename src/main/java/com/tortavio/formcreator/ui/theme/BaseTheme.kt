/*
 * Wraps Compose content in a MaterialTheme with a light scheme of blue primary, orange secondary
 * and white background, other colours left at the light defaults.
 */
package com.tortavio.formcreator.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's colours for Compose screens.
 */
@Composable
fun BaseTheme(content: @Composable () -> Unit) {
    // Content reads these through MaterialTheme.colorScheme, as greetingSurface does for its
    // background.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Color(0xFF1565C0),
            secondary = Color(0xFFFF6F00),
            background = Color.White
        ),
        content = content
    )
}
