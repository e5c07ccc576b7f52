/*
 * Tests the form, page and field properties screens, each launched from the intent the screen
 * before it started. The tests rename, add, delete and reorder by touch, and check each change in
 * both the list and the database. Screens are started from an intent, and settle or settleUntil is
 * called between steps, so that background writes and the list's updates have run before the
 * checks. Screens opened without a row id must show their empty state and ignore input without
 * errors reaching the error handler.
 */
package com.tortavio.formcreator

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.properties.field.FieldActivity
import com.tortavio.formcreator.ui.properties.form.FormActivity
import com.tortavio.formcreator.ui.properties.page.PageActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The form, page and field properties screens, each opened from the one before. */
@RunWith(RobolectricTestRunner::class)
class PropertiesScreensTest {
    /**
     * The context for the database, the view model and the launch intents.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase

    @Before
    fun setUp() {
        // Every test starts from a new seeded database.
        db = seededDatabase(app)
    }

    /**
     * The form properties screen for the given form id, passed under KEY_ID.
     */
    private fun formScreen(formId: Long) = startScreen(Intent(app, FormActivity::class.java).putExtra(FormActivity.KEY_ID, formId))

    /** The names the list shows, top to bottom. */
    private fun rows(screen: AppCompatActivity) = screen.view<RecyclerView>(R.id.list).run {
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.name)!!.text.toString() }
    }

    /**
     * single throws if no shown row, or more than one, carries the name.
     */
    private fun row(screen: AppCompatActivity, name: String) = screen.view<RecyclerView>(R.id.list).run {
        (0 until childCount).map { getChildAt(it) }.single { it.findViewById<TextView>(R.id.name)!!.text.toString() == name }
    }

    /** Taps the row's delete button and answers the confirmation. */
    private fun delete(screen: AppCompatActivity, name: String, answer: Int) {
        // Each row's delete asks for confirmation first; the answer decides whether the row goes.
        row(screen, name).findViewById<View>(R.id.deleteButton)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
        // Lets the delete and the list's update run before the next step.
        settle()
    }

    @Test
    fun formScreenRenamesListsAddsAndDeletesPages() {
        // The form is named "Invoice" and has the single page "Cover", as the wait below expects.
        val formId = newForm(db, "Cover")
        val screen = formScreen(formId)
        settleUntil("the form") { screen.view<EditText>(R.id.formName).text.toString() == "Invoice" && rows(screen) == listOf("Cover") }
        pause()
        // Typing alone renames the form in the database.
        screen.view<EditText>(R.id.formName).setText("Offer")
        settleUntil("the new name") { io { db.formDao().getFormBlocking(formId) }.name == "Offer" }
        // The add button appends a page named "New Page" at the end of the list.
        screen.view<View>(R.id.viewFab).performClick()
        settleUntil("the added page") { rows(screen) == listOf("Cover", "New Page") }
        // Cancelled, so "New Page" stays.
        delete(screen, "New Page", DialogInterface.BUTTON_NEGATIVE)
        delete(screen, "Cover", DialogInterface.BUTTON_POSITIVE)
        settleUntil("the page deleted") { rows(screen) == listOf("New Page") }
        assertEquals(listOf("New Page"), io { db.pageDao().getPages(formId) }.map { it.name })
        // Child 1 is the properties view that shows a loaded form; the screen without a form stays
        // on child 0.
        assertEquals(1, screen.view<ViewFlipper>(R.id.propertiesViewFlipper).displayedChild)
    }

    @Test
    fun formAndPageScreensWithoutTheirRowShowNothingAndIgnoreTypingAndAdding() {
        val lost = undelivered {
            // No KEY_ID is given, so there is no form to load.
            val screen = startScreen(Intent(app, FormActivity::class.java))
            pause()
            assertEquals(0, screen.view<ViewFlipper>(R.id.propertiesViewFlipper).displayedChild)
            assertEquals("", screen.view<EditText>(R.id.formName).text.toString())
            // Adding without a form must do nothing that reaches the error handler.
            screen.view<View>(R.id.viewFab).performClick()

            // The page screen is also started without a page, then typed into and added to.
            val page = startScreen(Intent(app, PageActivity::class.java))
            page.view<EditText>(R.id.pageName).setText("Cover")
            page.view<View>(R.id.viewFab).performClick()
            pause()
        }
        assertEquals(emptyList<Throwable>(), lost)
    }

    /**
     * Drags the list's first row by its handle below the given count of rows, with a frame's time and
     * layout passes between the moves as on a device. The row stays inside the list: at its edge the
     * list would scroll on every frame, and Robolectric runs those frames without end.
     */
    private fun dragFirstRowDown(screen: AppCompatActivity, rows: Int) {
        // The handle is looked up inside the first row, and the touch lands on its center.
        val list = screen.view<RecyclerView>(R.id.list)
        val first = list.getChildAt(0)
        val handle = first.findViewById<View>(R.id.handle)!!
        // The handle's left edge is measured within the row, which is taken to start at the list's
        // left edge.
        val x = handle.left + handle.width / 2f
        // The row's top plus the handle's top gives the handle's position in the list's
        // coordinates.
        val y = first.top + handle.top + handle.height / 2f
        // Every event of the gesture shares this down time, so the list reads them as one drag.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, dy: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y + dy, 0))
            // About one frame at 60 Hz passes between events.
            Thread.sleep(16)
            settle()
        }
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Moves a quarter row at a time: with rows = 1, the steps 1 to 5 reach 1.25 rows; with
        // rows = 2, the steps 1 to 9 reach 2.25 rows.
        for (step in 1..4 * rows + 1) touch(MotionEvent.ACTION_MOVE, first.height * step / 4f)
        // The release is at the same offset as the last move, rows + 0.25 row heights.
        touch(MotionEvent.ACTION_UP, first.height * (rows + 0.25f))
    }

    @Test
    fun pagesAreReorderedByDraggingTheirHandle() {
        // A form with the pages "One" and "Two", in that order.
        val formId = newForm(db, "One", "Two")
        val page = io { db.pageDao().getPages(formId) }.first()
        // Three fields go onto the first page at positions 0, 1 and 2, each renamed as soon as it
        // is made, giving Name, Date, Place.
        io {
            val viewModel = FormViewModel(app)
            listOf("Name", "Date", "Place").forEachIndexed { position, name ->
                val id = viewModel.createNewChildField(page.toPageUi(), position = position).blockingGet()
                db.fieldDao().updateField(db.fieldDao().getFields(page.pageId).single { it.fieldId == id }.copy(name = name))
            }
        }
        val screen = formScreen(formId)
        settleUntil("the pages") { rows(screen) == listOf("One", "Two") }
        // Dragging the first page one row down swaps the two pages.
        dragFirstRowDown(screen, 1)
        settleUntil("the pages swapped") { rows(screen) == listOf("Two", "One") }
        // The new order is saved to the database, not only shown.
        settleUntil("the pages saved in their new order") { io { db.pageDao().getPages(formId) }.map { it.name } == listOf("Two", "One") }

        // Tapping a page row starts the page screen, which is then launched from that intent.
        row(screen, "One").performClick()
        val fields = startScreen(shadowOf(screen).nextStartedActivity)
        settleUntil("the fields") { rows(fields) == listOf("Name", "Date", "Place") }
        // Dragging "Name" two rows down puts it last.
        dragFirstRowDown(fields, 2)
        settleUntil("the fields saved in their new order") {
            io { db.fieldDao().getFields(page.pageId) }.map { it.name } == listOf("Date", "Place", "Name") &&
                rows(fields) == listOf("Date", "Place", "Name")
        }
    }

    @Test
    fun pageScreenRenamesListsAddsDeletesAndOpensFields() {
        val formId = newForm(db, "Cover")
        val page = io { db.pageDao().getPages(formId) }.single()
        io {
            // An image field, renamed "Logo" right after it is made.
            val id = FormViewModel(app).createNewChildField(page.toPageUi(), Field.TYPE_IMAGE).blockingGet()
            db.fieldDao().updateField(db.fieldDao().getFields(page.pageId).single().copy(name = "Logo"))
            id
        }
        val form = formScreen(formId)
        settleUntil("the pages") { rows(form) == listOf("Cover") }
        row(form, "Cover").performClick()
        // The page screen is launched from the intent the form screen started.
        val screen = startScreen(shadowOf(form).nextStartedActivity)
        settleUntil("the page") { screen.view<EditText>(R.id.pageName).text.toString() == "Cover" && rows(screen) == listOf("Logo") }
        pause()
        screen.view<EditText>(R.id.pageName).setText("Front")
        // Typing alone renames the page in the database.
        settleUntil("the new name") { io { db.pageDao().getPages(formId) }.single().name == "Front" }
        screen.view<View>(R.id.viewFab).performClick()
        // Compared sorted, so the test doesn't depend on where the new field is placed.
        settleUntil("the added field") { rows(screen).sorted() == listOf("Logo", "New Field") }
        // Cancelling keeps "Logo"; confirming removes "New Field".
        delete(screen, "Logo", DialogInterface.BUTTON_NEGATIVE)
        delete(screen, "New Field", DialogInterface.BUTTON_POSITIVE)
        settleUntil("the field deleted") { rows(screen) == listOf("Logo") }
        assertEquals(listOf("Logo"), io { db.fieldDao().getFields(page.pageId) }.map { it.name })

        row(screen, "Logo").performClick()
        // Tapping a field row opens FieldActivity.
        val field = startScreen(shadowOf(screen).nextStartedActivity.also { assertEquals(FieldActivity::class.java.name, it.component!!.className) })
        settleUntil("the field") { field.view<EditText>(R.id.fieldName).text.toString() == "Logo" }
        // getIntExtra falls back to 0, so 80 shows that the page screen put an image quality into
        // the field screen's intent.
        assertEquals(80, field.intent.getIntExtra(FieldActivity.KEY_IMAGE_QUALITY, 0))
    }
}
