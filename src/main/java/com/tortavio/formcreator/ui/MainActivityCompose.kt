/*
 * Hosts the Compose greeting: onCreate sets a ComposeView as the whole content and gives it
 * GreetingScreens.greetingScreen, which reaches Greeting through the theme and the surface.
 */
package com.tortavio.formcreator.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/**
 * Shows the Compose greeting held in GreetingScreens.
 */
class MainActivityCompose : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ComposeView(this).apply { setContent(GreetingScreens.greetingScreen) })
    }
}

@Composable
fun Greeting(name: String) {
    // For the name "Compose Activity" this shows "Hello Compose Activity!".
    Text(text = "Hello $name!")
}
