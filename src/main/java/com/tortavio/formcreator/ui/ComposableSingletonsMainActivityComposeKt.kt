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
object ComposableSingletonsMainActivityComposeKt {
  internal val lambda1: @Composable () -> Unit = {
    Greeting(name = "Compose Activity")
  }

  /**
   * Fills the screen with a Surface in the theme background color and puts the lambda1 greeting
   * inside it.
   */
  internal val lambda2: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      color = MaterialTheme.colorScheme.background,
      content = lambda1
    )
  }

  /**
   * lambda3 is the outermost layer: BaseTheme wraps the lambda2 Surface, which wraps the lambda1
   * greeting.
   */
  internal val lambda3: @Composable () -> Unit = {
    BaseTheme(
      content = lambda2
    )
  }

  internal val lambda4: @Composable () -> Unit = {
    Greeting(name = "Android")
  }
}
