package com.tortavio.formcreator

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.tortavio.formcreator.database.Form
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.database.Page
import com.tortavio.formcreator.database.Settings
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.util.Date

/** Starts a properties screen (form, page or field) from its intent. */
fun startScreen(intent: Intent) = (launch(intent) as AppCompatActivity).also { settle() }

/** Runs the main looper with its clock going, so layout passes (and spinner selections) happen. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/**
 * A user's pause between two changes, with the main looper running as on a device. The properties
 * screens save a change 300 ms after it; each save comes back from the database (through the main
 * thread) and may bind the controls again, which save their values once more 300 ms later. A
 * change made before that has settled can be lost.
 */
fun pause() {
    val end = System.currentTimeMillis() + 700
    while (System.currentTimeMillis() < end) {
        settle()
        Thread.sleep(20)
    }
}

/** Like waitFor, with layout passes between the checks. */
fun settleUntil(what: String, condition: () -> Boolean) = waitFor(what) { settle(); condition() }

/** A form (image quality 80, white background) with pages of the given names; returns its id. */
fun newForm(db: FormsDatabase, vararg pages: String): Long = io {
    val formId = db.formDao().insertFormBlocking(Form(0, "Invoice", Date().time, 0, Settings(0, 80, 30, -1)))
    pages.forEachIndexed { i, name -> db.pageDao().insertPageBlocking(Page(0, name, i, formId)) }
    formId
}

fun <T : View> AppCompatActivity.view(id: Int): T = findViewById<T>(id)!!

/** Taps a slot of a horizontal row (start, centre or end) and picks an item of its menu. */
fun pickInSlot(screen: AppCompatActivity, slot: Int, item: Int) {
    screen.view<View>(slot).performClick()
    ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
}

/** Taps a colour panel, picks the third preset in the picker and selects it; returns that colour. */
fun pickColour(activity: AppCompatActivity, panel: View): Int {
    panel.performClick()
    settle()
    val picker = activity.supportFragmentManager.findFragmentByTag("ColorPickerDialog") as ColorPickerDialog
    val dialog = picker.dialog as AlertDialog
    var preset: ColorPanelView? = null
    settleUntil("the presets") {
        preset = dialog.findViewById<android.widget.GridView>(R.id.gridView)?.getChildAt(2)
            ?.findViewById(R.id.cpv_color_panel_view)
        preset != null
    }
    preset!!.performClick()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    settle()
    return preset!!.color
}
