/*
 * Prints and draws the screen the app settles on after a fresh start. It launches the manifest's
 * launcher, follows each activity that gets started, and waits until the Templates tab lists every
 * bundled template. It then walks the window's view tree, and that of any dialog still showing,
 * printing what a user would read and rendering both into one PNG.
 */
package com.tortavio.formcreator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: starts the app from the manifest's launcher under Robolectric, as
 * Android does, and shows the screen it ends on: its texts, list rows and buttons on the console,
 * and a picture in target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    @Test
    fun start() {
        forgetDatabase()
        val activity = launchApp()
        waitFor("the bundled templates") {
            templateRows(activity) == BUNDLED.size
        }
        val root = activity.window.decorView
        // Only a dialog that is still showing is printed and drawn; a dismissed one is left out.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        println("Screen of ${activity.javaClass.simpleName}: ${activity.title}")
        print(root, "  ")
        if (dialog != null) {
            println("Dialog:")
            print(dialog, "  ")
        }
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            root.draw(this)
            if (dialog != null) {
                // Dims the screen behind the dialog, then centres the dialog: a 1000-pixel-wide
                // screen and an 800-pixel-wide dialog give an offset of 100.
                drawColor(0x66000000)
                translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
                dialog.draw(this)
            }
        }
        val file = File("target/start.png")
        // The path is relative to the working directory; if the target folder is missing, opening
        // the stream throws.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }

    private fun print(view: View, indent: String) {
        // Skips hidden views and views lying wholly off screen, along with everything under them.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
        // Button and EditText both extend TextView, so their cases must come before it.
        when (view) {
            is Button -> println("$indent[${view.text}]")
            is EditText -> println("$indent${view.hint ?: ""}: ${view.text}")
            is TextView -> if (view.text.isNotBlank()) println("$indent${view.text}")
            else -> if (view.contentDescription != null && view.isClickable) println("$indent[${view.contentDescription}]")
        }
        if (view is RecyclerView) println("${indent}List of ${view.adapter?.itemCount ?: 0} rows:")
        // Rows of a list are marked with a dash; other children keep their parent's indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), if (view is RecyclerView) "$indent  - " else indent)
    }
}
