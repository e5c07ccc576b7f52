/*
 * Robolectric tests that launch the ads demo screen and the Compose greeting screen and check what
 * each one shows.
 */
package com.tortavio.formcreator

import android.content.Intent
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.tortavio.formcreator.ui.MainActivityCompose
import com.tortavio.formcreator.ui.MainActivityJava
import com.tortavio.formcreator.ui.ads.DbdInterAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The ads demo screen and the Compose greeting screen. */
@RunWith(RobolectricTestRunner::class)
class DemoScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun adsScreenShowsItsBannerAndItsButtonFindsNoInterstitialToShow() {
        val screen = launch(Intent(app, MainActivityJava::class.java))
        assertNotNull(screen.findViewById<AdManagerAdView>(R.id.adManagerAdView))
        // Setting the shared static counter to 0 first keeps the result independent of earlier
        // tests.
        DbdInterAd.INTERSTITIAL_COUNTER = 0
        // Nine taps on the interstitial button; the counter still reading 0 afterwards shows none
        // of them changed it.
        repeat(9) { screen.findViewById<View>(R.id.interButton).performClick() }
        // with no ad loaded the counter is never consulted
        assertEquals(0, DbdInterAd.INTERSTITIAL_COUNTER)
    }

    @Test
    fun composeScreenGreets() {
        val screen = launch(Intent(app, MainActivityCompose::class.java))
        // Searches the decor view tree; single fails unless exactly one ComposeView is present.
        val compose = screen.window.decorView.all<ComposeView>().single()
        // Collects Text semantics depth first: a node's own texts, then each child's in order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        // The composition's view root becomes the ComposeView's first child, so waiting for a
        // child waits for the content to exist.
        waitFor("the greeting") { compose.childCount > 0 }
        val root = (compose.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        // Greeting with the name "Compose Activity" renders "Hello $name!", so the unmerged tree
        // holds exactly this one text.
        assertEquals(listOf("Hello Compose Activity!"), texts(root))
    }
}
