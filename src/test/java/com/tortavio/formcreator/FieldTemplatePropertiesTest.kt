/*
 * Runs FieldTemplateFragment on its own in a plain AppCompatActivity, on new child fields of the
 * first page of a bundled form template in a seeded database. open creates the field through
 * FormViewModel, adds the fragment with commitNow and waits for the default name "New Field"
 * before any edit. change makes one edit, waits until the reread FieldTemplate row passes its
 * check and then pauses, so each save finishes before the next edit. The tests cover text and
 * layout properties, the colour, and turning a field into a horizontal row whose children fill the
 * start, centre and end slots.
 */
package com.tortavio.formcreator

import android.view.KeyEvent
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.database.PageTemplate
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.properties.template.FieldTemplateFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The template field editor, FieldTemplateFragment, on a new field of a bundled template's
 * page, built as TemplateFieldDialogFragment builds it (the dialog and TemplateActivity are the
 * template editor's, so the fragment stands here in a plain activity).
 */
@RunWith(RobolectricTestRunner::class)
class FieldTemplatePropertiesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    /**
     * The first page of the first bundled form template; each test's field is created on it.
     */
    private lateinit var page: PageTemplate

    @Before
    fun setUp() {
        db = seededDatabase(app)
        page = io { db.pageTemplateDao().getPages(db.formTemplateDao().getFormsBlocking().first().formId) }.first()
    }

    /**
     * Rereads the template row on every call; single fails unless exactly one field on the page
     * has the id.
     */
    private fun field(id: Long) = io { db.fieldTemplateDao().getFieldTemplates(page.pageId) }.single { it.fieldId == id }

    private fun open(type: Int): Pair<Long, AppCompatActivity> {
        val id = io { FormViewModel(app).createNewChildFieldTemplate(page.toPageTemplateUi(), type).blockingGet() }
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment straight away, so its views exist when the wait below
        // starts; the progress listener does nothing.
        screen.supportFragmentManager.beginTransaction().add(android.R.id.content,
            FieldTemplateFragment.instance(page.pageId, id, -1, 100, object : FieldTemplateFragment.FieldTemplateFragmentListener {
                override fun onProgressChanged(inProgress: Boolean) {}
            })).commitNow()
        settleUntil("the field") { screen.view<EditText>(R.id.fieldName).text.toString() == "New Field" }
        pause()
        return id to screen
    }

    private fun change(id: Long, what: String, action: () -> Unit, saved: FieldTemplate.() -> Boolean) {
        action()
        settleUntil(what) { field(id).saved() }
        pause()
    }

    @Test
    fun nameLabelHintStyleAlignmentSizeMarginsAndColourAreSaved() {
        val (id, screen) = open(Field.TYPE_LABEL)
        change(id, "the name", { screen.view<EditText>(R.id.fieldName).setText("Title") }) { name == "Title" }
        change(id, "the label", { screen.view<EditText>(R.id.labelTextValue).setText("CV") }) { stringValue == "CV" }
        change(id, "the hint", { screen.view<EditText>(R.id.hintTextValue).setText("Your title") }) { hint == "Your title" }
        change(id, "italic", { screen.view<RadioButton>(R.id.textRadioItalic).performClick() }) { style == Typeface.ITALIC }
        // Alignment 1 is the centre choice.
        change(id, "centre", { screen.view<RadioButton>(R.id.textRadioCenter).performClick() }) { alignment == 1 }
        // One right step takes the size from 16 to 17.
        change(id, "the size", { screen.view<SeekBar>(R.id.sizeSeekBar).step(KeyEvent.KEYCODE_DPAD_RIGHT) }) { size == 17 }
        // The end margin goes from 10 to 11.
        change(id, "the end margin", { screen.view<SeekBar>(R.id.marginEndSeekBar).step(KeyEvent.KEYCODE_DPAD_RIGHT) }) { marginEnd == 11 }
        val panel = screen.view<View>(R.id.textColorInclude).findViewById<ColorPanelView>(R.id.cpv_color_panel_view)!!
        // Set by the pick inside the action, so the check compares against the colour that was
        // actually chosen.
        var colour = 0
        change(id, "the colour", { colour = pickColour(screen, panel) }) { color == colour }
        field(id).run { assertEquals(listOf("Title", "CV", "Your title", 17), listOf(name, stringValue, hint, size)) }
    }

    @Test
    fun typeBecomesAHorizontalRowWithChildrenAtStartCentreAndEnd() {
        val (id, screen) = open(Field.TYPE_TEXT)
        // The type must be saved as horizontal before the slot controls are used.
        change(id, "the type", { screen.view<Spinner>(R.id.typeSpinner).setSelection(Field.TYPE_HORIZONTAL) }) {
            type == Field.TYPE_HORIZONTAL
        }
        fun pick(slot: Int, item: Int) = pickInSlot(screen, slot, item)
        // Children keyed by intValue, their slot: 0 start, 1 centre, 2 end, as the picks below
        // show.
        fun children() = io { db.fieldTemplateDao().getChildFields(id).blockingGet() }.associate { it.intValue to it.type }
        pick(R.id.horizontalStart, R.id.text_start)
        pick(R.id.horizontalCentre, R.id.photo_centre)
        pick(R.id.horizontalEnd, R.id.label_end)
        settleUntil("three children") { children() == mapOf(0 to Field.TYPE_TEXT, 1 to Field.TYPE_PHOTO, 2 to Field.TYPE_LABEL) }
        pick(R.id.horizontalStart, R.id.remove_start)
        // Removing the start child leaves the other two children in their slots.
        settleUntil("start removed") { children() == mapOf(1 to Field.TYPE_PHOTO, 2 to Field.TYPE_LABEL) }
        pause() // the controls bound again save once more before the database goes
    }
}
