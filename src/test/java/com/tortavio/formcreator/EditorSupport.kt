package com.tortavio.formcreator

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Taps the view as a user does and lets the work it posts run. */
fun View.tap() {
    assert(performClick()) { "nothing handles a tap on $this" }
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.tap(id: Int) = requireViewById<View>(id).tap()

/** Picks the colour in the open colour picker and presses its Select button. */
fun pickColour(activity: FragmentActivity, colour: Int) {
    val picker = activity.supportFragmentManager.findFragmentByTag("ColorPickerDialog") as ColorPickerDialog
    picker.onColorChanged(colour)
    answer(DialogInterface.BUTTON_POSITIVE, picker.dialog)
}

/** Moves a seek bar by one key step, as a user with a keyboard or D-pad does (a user change). */
fun SeekBar.step(keyCode: Int) {
    onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
}

/**
 * Pauses as a user does between two edits: each save makes every open load of the form post it
 * again, so this waits until the LiveData has been quiet for a while.
 */
fun LiveData<*>.settle() {
    var last = System.currentTimeMillis()
    val observer = Observer<Any?> { last = System.currentTimeMillis() }
    observeForever(observer)
    waitFor("the reloads to end") { System.currentTimeMillis() - last > 700 }
    removeObserver(observer)
}

fun Activity.pager() = requireViewById<ViewPager>(R.id.viewPager)

/** The page fragment (of an editor's pager) that the pager shows. */
inline fun <reified T : Fragment> FragmentActivity.shownPage(): T? = supportFragmentManager.fragments.filterIsInstance<T>()
    .firstOrNull { it.isResumed && it.requireArguments().getInt("pageNumber") == pager().currentItem }

/** On an editor of two pages: adds a page after the last one, then deletes it (the page shown). */
fun addAndDeletePage(editor: Activity) {
    val pager = editor.pager()
    pager.currentItem = 1
    editor.tap(R.id.pageFab)
    waitFor("a third page") { pager.adapter!!.count == 3 && pager.currentItem == 2 }
    editor.tap(R.id.deleteFab)
    answer(DialogInterface.BUTTON_POSITIVE)
    waitFor("two pages") { pager.adapter!!.count == 2 }
}

/**
 * In the open settings dialog of a form or template (its view), sets the name, one step more
 * margins, one step less image quality and the colour, pausing between edits as a user does, and
 * presses OK. saved() reads back the name, margins, quality and colour; returns what was set.
 */
fun editSettings(editor: FragmentActivity, view: View, reloads: LiveData<*>, name: String, colour: Int, saved: () -> List<Any>): List<Any> {
    waitFor("the settings") { view.requireViewById<EditText>(R.id.formName).text.toString() == saved()[0] }
    reloads.settle()
    view.requireViewById<EditText>(R.id.formName).setText(name)
    waitFor("the name saved") { saved()[0] == name }
    reloads.settle()
    val margins = view.requireViewById<SeekBar>(R.id.marginsSeekBar).apply { step(KeyEvent.KEYCODE_DPAD_RIGHT) }.progress
    waitFor("the margins saved") { saved()[1] == margins }
    reloads.settle()
    val quality = view.requireViewById<SeekBar>(R.id.qualitySeekBar).apply { step(KeyEvent.KEYCODE_DPAD_LEFT) }.progress
    waitFor("the quality saved") { saved()[2] == quality }
    reloads.settle()
    view.requireViewById<View>(R.id.bgColorValue).tap()
    pickColour(editor, colour)
    waitFor("the colour saved") { saved()[3] == colour }
    reloads.settle()
    view.requireViewById<View>(R.id.okButton).tap()
    return listOf(name, margins, quality, colour)
}

/** The rows of the list, laid out on a phone-sized screen. */
fun RecyclerView.rows(): List<View> {
    measure(0, 0)
    layout(0, 0, 320, 470)
    return (0 until childCount).map { getChildAt(it) }
}

/** A small picture of one colour, as a camera, a document or a signature gives one. */
fun picture(colour: Int): Bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }

/** That picture as a PNG file, as a picker, the camera or the signature pad hands one over. */
fun pictureFile(folder: File, name: String, colour: Int = Color.BLACK): File =
    File(folder, name).apply { outputStream().use { picture(colour).compress(Bitmap.CompressFormat.PNG, 100, it) } }
