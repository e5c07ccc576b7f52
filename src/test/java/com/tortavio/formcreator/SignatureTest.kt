/*
 * Drives the signatures screen through its UI under Robolectric with native graphics, so drawn
 * strokes become real pixels in the saved file, which the test then decodes and measures. Each
 * test starts SignatureActivity and checks two things: the rows of its list and the files in the
 * app's signatures folder. Drawing happens in the SignatureCreationFragment dialog, which the test
 * finds by its fragment tag.
 */
package com.tortavio.formcreator

import android.content.DialogInterface
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureCreationFragment
import com.tortavio.formcreator.utils.InternalFileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The signatures screen: list, draw (colour, width, clear), save, choose and delete. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The folder must exist when this runs, since listFiles gives null otherwise and the !!
     * throws.
     */
    private fun signatures() = File(app.filesDir, "signatures").listFiles()!!.toList()

    private fun open() = launch(Intent(app, SignatureActivity::class.java)) as SignatureActivity

    private fun rows(a: SignatureActivity) = a.requireViewById<RecyclerView>(R.id.recyclerView).rows()

    @Test
    fun signatureIsDrawnInTheChosenColourAndWidthSavedAndChosen() {
        val a = open()
        assertEquals(0, rows(a).size)
        a.tap(R.id.addButton)
        val dialog = (a.supportFragmentManager.findFragmentByTag(SignatureCreationFragment.FRAGMENT_TAG) as SignatureCreationFragment).requireDialog()
        val pad = dialog.requireViewById<View>(R.id.signatureImageView)
        // A down event followed by a move ten milliseconds later draws one straight stroke from
        // the first point to the second.
        fun stroke(x0: Float, y0: Float, x1: Float, y1: Float) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0))
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0))
        }
        stroke(30f, 70f, 30f, 110f)
        // This first, vertical stroke is cleared; the transparent check at (30, 90) below relies
        // on it being gone.
        dialog.requireViewById<View>(R.id.clearButton).tap()
        dialog.requireViewById<View>(R.id.colorButton).tap()
        pickColour(a, Color.RED)
        // The width is the bar's progress plus one after a single step right, and the saved line
        // is expected to be that many pixels thick.
        val width = dialog.requireViewById<SeekBar>(R.id.widthSeekBar).apply { step(KeyEvent.KEYCODE_DPAD_RIGHT) }.progress + 1
        assertTrue(width > 16)
        // This horizontal stroke crosses x = 60 at y = 50, so the red pixels in that column
        // measure the line's thickness.
        stroke(10f, 50f, 110f, 50f)
        dialog.requireViewById<View>(R.id.saveButton).tap()

        val file = signatures().single()
        val saved = BitmapFactory.decodeFile(file.path)
        // Only a nearly opaque pixel with strong red and almost no green counts as red.
        fun red(x: Int, y: Int) = saved.getPixel(x, y).let { Color.alpha(it) > 200 && Color.red(it) > 200 && Color.green(it) < 50 }
        // For example, a width of 20 passes with anywhere from 18 to 22 red pixels in column 60.
        assertEquals(width.toFloat(), (0 until saved.height).count { red(60, it) }.toFloat(), 2f)
        // (30, 90) lies on the cleared stroke; alpha 0 there means clearing left no trace and the
        // background is transparent.
        assertEquals(0, Color.alpha(saved.getPixel(30, 90)))

        // Tapping a saved signature chooses it: the screen finishes and returns the file's URI as
        // its result.
        rows(a).single().requireViewById<View>(R.id.signatureView).tap()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(Uri.fromFile(file), shadowOf(a).resultIntent.data)
    }

    @Test
    fun signatureDrawnAcrossATurnOfTheScreenIsListedOnTheNewScreen() {
        // Built through a controller rather than launch, so the same controller can recreate the
        // activity as a screen turn does.
        val screen = Robolectric.buildActivity(SignatureActivity::class.java, Intent(app, SignatureActivity::class.java)).setup()
        screen.get().tap(R.id.addButton)
        screen.recreate()
        // Lets the recreated screen restore its fragments, so the drawing dialog is found again on
        // the new activity.
        shadowOf(Looper.getMainLooper()).idle()
        val a = screen.get()
        (a.supportFragmentManager.findFragmentByTag(SignatureCreationFragment.FRAGMENT_TAG) as SignatureCreationFragment)
            .requireDialog().requireViewById<View>(R.id.saveButton).tap()
        assertEquals(1, rows(a).size)
    }

    @Test
    fun signatureIsDeletedOnceConfirmed() {
        // One signature is stored before the screen opens, so the list starts with a single row.
        InternalFileManager.instance.storeSignatureInLocalFolder(app, picture(Color.BLACK))
        val a = open()
        rows(a).single().requireViewById<View>(R.id.deleteView).tap()
        // The delete tap only asks; the positive button of the confirmation removes both the row
        // and the file.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, rows(a).size)
        assertTrue(signatures().isEmpty())
    }
}
