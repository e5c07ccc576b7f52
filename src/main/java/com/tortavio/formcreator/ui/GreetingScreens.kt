package com.tortavio.formcreator.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tortavio.formcreator.ui.theme.BaseTheme

/**
 * Composable lambdas shared by the main activity screens and previews.
 */
object GreetingScreens {
  internal val greeting: @Composable () -> Unit = {
    Greeting(name = "Compose Activity")
  }

  /**
   * Fills the screen with a Surface in the theme background color and puts the greeting inside it.
   */
  internal val greetingSurface: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      color = MaterialTheme.colorScheme.background,
      content = greeting
    )
  }

  /**
   * The outermost layer: BaseTheme wraps the greetingSurface Surface, which wraps the greeting.
   */
  internal val greetingScreen: @Composable () -> Unit = {
    BaseTheme(
      content = greetingSurface
    )
  }

  internal val androidGreeting: @Composable () -> Unit = {
    Greeting(name = "Android")
  }
}
