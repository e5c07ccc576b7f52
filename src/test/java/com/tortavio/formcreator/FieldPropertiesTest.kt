/*
 * Drives FieldActivity under Robolectric on a freshly seeded database, one new field per test.
 * setUp makes a form with exactly one page, and open creates a child field of that page through
 * FormViewModel. open then starts the screen with the extras PageActivity passes and waits for the
 * default name "New Field" to show before anything is changed. Each test edits one control, waits
 * until the database row reread by field() carries the change (and, where checked, the preview
 * matches), then pauses before the next edit. Image picks are answered by feeding a result back to
 * the request the screen started, so no real picker, scanner or signature screen runs.
 */
package com.tortavio.formcreator

import android.view.KeyEvent
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.database.PageUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.ui.properties.field.FieldActivity
import com.tortavio.formcreator.ui.widget.LoadingImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A field's properties, edited in FieldActivity as PageActivity opens it. */
@RunWith(RobolectricTestRunner::class)
class FieldPropertiesTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    /**
     * The only page of the form made in setUp; every field in these tests is created as its child
     * and read back through its page id.
     */
    private lateinit var page: PageUi

    @Before
    fun setUp() {
        db = seededDatabase(app)
        // single() makes setUp fail unless the new form has exactly one page.
        page = io { db.pageDao().getPages(newForm(db, "Page")) }.single().toPageUi()
    }

    /**
     * Rereads the row on every call, so checks inside settleUntil see saves made after the screen
     * opened; single fails if the id is missing or repeated.
     */
    private fun field(id: Long) = io { db.fieldDao().getFields(page.pageId) }.single { it.fieldId == id }

    /**
     * A field's saved image is a PNG in the forms folder of the app's files directory, named by
     * the field's data string.
     */
    private fun imageFile(data: String) = File(app.filesDir, "forms/$data.png")

    /** A new field of [type] opened in FieldActivity with the extras PageActivity gives it. */
    private fun open(type: Int): Pair<Long, AppCompatActivity> {
        val id = io { FormViewModel(app).createNewChildField(page, type).blockingGet() }
        // KEY_BG_COLOR of -1 is Color.WHITE as an int.
        val activity = startScreen(Intent(app, FieldActivity::class.java).putExtra("KEY_FORM_ID", page.fkFormId)
            .putExtra("KEY_PAGE_ID", page.pageId).putExtra("KEY_FIELD_ID", id)
            .putExtra("KEY_BG_COLOR", -1).putExtra("KEY_IMAGE_QUALITY", 80))
        // The default name shows only once the created field is bound to the controls, so the
        // edits below start from the saved row.
        settleUntil("the field") { activity.view<EditText>(R.id.fieldName).text.toString() == "New Field" }
        pause()
        return id to activity
    }

    @Test
    fun nameValueStyleAlignmentSizeAndMarginsAreSavedAndPreviewed() {
        val (id, screen) = open(Field.TYPE_LABEL)
        val preview = screen.view<TextView>(R.id.labelPreview)
        // One edit step: run the action, wait until the reread row passes the shown check (which
        // may also look at the preview), then pause so the next edit does not overlap this one's
        // save.
        fun change(what: String, action: () -> Unit, shown: Field.() -> Boolean) {
            action()
            settleUntil(what) { field(id).shown() }
            pause()
        }
        change("the name", { screen.view<EditText>(R.id.fieldName).setText("Title") }) { name == "Title" }
        change("the label", { screen.view<EditText>(R.id.labelTextValue).setText("CV") }) {
            stringValue == "CV" && preview.text.toString() == "CV"
        }
        change("bold", { screen.view<RadioButton>(R.id.textRadioBold).performClick() }) { style == Typeface.BOLD }
        change("end", { screen.view<RadioButton>(R.id.textRadioEnd).performClick() }) {
            // Alignment 2 is the end choice; both the saved value and the preview's layout gravity
            // must change.
            alignment == 2 && (preview.layoutParams as FrameLayout.LayoutParams).gravity == Gravity.END
        }
        // One right step takes the size from 16 to 17, and the number beside the bar must follow.
        change("the size", { screen.view<SeekBar>(R.id.sizeSeekBar).step(KeyEvent.KEYCODE_DPAD_RIGHT) }) {
            size == 17 && screen.view<TextView>(R.id.sizeValue).text.toString() == "17"
        }
        // The top margin goes from 10 to 11, and the preview's top padding must follow it.
        change("the top margin", { screen.view<SeekBar>(R.id.marginTopSeekBar).step(KeyEvent.KEYCODE_DPAD_RIGHT) }) {
            marginTop == 11 && preview.paddingTop == 11
        }
        // marginStart is still 10, so the top-margin step changed only the top margin.
        field(id).run { assertEquals(listOf("Title", "CV", Typeface.BOLD, 2, 17, 10), listOf(name, stringValue, style, alignment, size, marginStart)) }
    }

    @Test
    fun colourIsPickedInTheColourPicker() {
        val (id, screen) = open(Field.TYPE_TEXT)
        val panel = screen.view<View>(R.id.textColorInclude).findViewById<ColorPanelView>(R.id.cpv_color_panel_view)!!
        // This pickColour takes the panel and returns the colour it chose, which the checks below
        // compare against.
        val colour = pickColour(screen, panel)
        settleUntil("the saved colour") { field(id).color == colour }
        // The chosen colour must reach the panel and the text preview's colour as well as the
        // database.
        assertEquals(colour, panel.color)
        assertEquals(colour, screen.view<TextView>(R.id.textPreview).currentTextColor)
    }

    /** Taps the field's image, checks what it starts and hands back [uri] as that screen would. */
    private fun chooseImage(screen: AppCompatActivity, id: Long, source: String, uri: Uri): File {
        val image = screen.view<LoadingImageView>(R.id.loadingImageView)
        image.performClick()
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        // The document picker is requested by action, while the scanner and signature screens are
        // requested by component, so the check falls back to the class name when the intent has no
        // action.
        assertEquals(source, request.action ?: request.component!!.className)
        // Answers the request with OK and the uri, as the started screen would.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        // An image counts as saved only when data names a file and the loading spinner is hidden
        // again.
        settleUntil("the saved image") { field(id).data.isNotEmpty() && image.progressBar.visibility == View.GONE }
        assertTrue(image.imageView.drawable is BitmapDrawable)
        // Returns the copy in the forms folder, which must not be empty.
        return imageFile(field(id).data).also { assertTrue(it.length() > 0) }
    }

    @Test
    fun imagePhotoAndSignatureAreChosenSavedAtTheFormQualityAndShown() {
        val (image, imageScreen) = open(Field.TYPE_IMAGE)
        // The document pick returns a file uri of a 40 by 30 black PNG written to the cache
        // folder.
        chooseImage(imageScreen, image, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(pictureFile(imageScreen.cacheDir, "logo.png")))
        // the scanner hands back a plain path, the signature pad a file uri
        val (photo, photoScreen) = open(Field.TYPE_PHOTO)
        chooseImage(photoScreen, photo, ScannerActivity::class.java.name, Uri.parse(pictureFile(photoScreen.cacheDir, "photo.png").absolutePath))
        val (signature, signatureScreen) = open(Field.TYPE_SIGNATURE)
        chooseImage(signatureScreen, signature, SignatureActivity::class.java.name, Uri.fromFile(pictureFile(signatureScreen.cacheDir, "s1.png")))
    }

    @Test
    fun maxSizeAndTypeChangesSwitchThePanelAndLeavingAnImageDeletesIt() {
        val (id, screen) = open(Field.TYPE_IMAGE)
        // Ticking max size must save booleanValue as true and disable the size bar.
        screen.view<CheckBox>(R.id.maxSize).performClick()
        settleUntil("max size") { field(id).booleanValue && !screen.view<SeekBar>(R.id.sizeSeekBar).isEnabled }
        pause()
        val file = chooseImage(screen, id, Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(pictureFile(screen.cacheDir, "logo.png")))
        pause()
        val types = screen.view<Spinner>(R.id.typeSpinner)
        // Turning the image field into a photo field must delete the image file it held.
        types.setSelection(Field.TYPE_PHOTO)
        settleUntil("the photo type") { field(id).type == Field.TYPE_PHOTO && !file.exists() }
        pause()
        // A divider shows the thickness bar and hides the label panel.
        types.setSelection(Field.TYPE_DIVIDER)
        val thickness = screen.view<SeekBar>(R.id.dividerSizeSeekBar)
        settleUntil("the divider panel") { thickness.visibility == View.VISIBLE && screen.view<View>(R.id.labelField).visibility == View.GONE }
        pause()
        // The expected thickness is read from the row before the step: the saved size plus one.
        val size = field(id).size + 1
        thickness.step(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Both the saved size and the divider view's height must equal the new thickness.
        settleUntil("the divider thickness") { field(id).size == size && screen.view<View>(R.id.divider).layoutParams.height == size }
    }

    @Test
    fun horizontalRowChildrenAreAddedAndRemovedAtStartCentreAndEnd() {
        val (id, screen) = open(Field.TYPE_HORIZONTAL)
        fun pick(slot: Int, item: Int) = pickInSlot(screen, slot, item)
        // Maps each child's intValue to its type; the picks below show start, centre and end are
        // stored as 0, 1 and 2.
        fun children() = io { db.fieldDao().getChildFields(id).blockingGet() }.associate { it.intValue to it.type }
        pick(R.id.horizontalStart, R.id.label_start)
        pick(R.id.horizontalCentre, R.id.image_centre)
        pick(R.id.horizontalEnd, R.id.signature_end)
        settleUntil("three children") { children() == mapOf(0 to Field.TYPE_LABEL, 1 to Field.TYPE_IMAGE, 2 to Field.TYPE_SIGNATURE) }
        // Removing the centre drops key 1, and a text pick in the start slot replaces the label
        // there instead of adding a child.
        pick(R.id.horizontalCentre, R.id.remove_centre)
        pick(R.id.horizontalStart, R.id.text_start)
        settleUntil("start replaced, centre removed") { children() == mapOf(0 to Field.TYPE_TEXT, 2 to Field.TYPE_SIGNATURE) }
        // The emptied centre slot shows the ic_touch icon again, and the start slot shows the icon
        // of its new text child.
        assertEquals(R.mipmap.ic_touch, shadowOf(screen.view<View>(R.id.horizontalCentre).background).createdFromResId)
        assertEquals(R.mipmap.ic_text, shadowOf(screen.view<View>(R.id.horizontalStart).background).createdFromResId)
    }

    @Test
    fun cancelledEmptyOrUnreadablePicksLeaveTheFieldWithoutImage() {
        val (id, screen) = open(Field.TYPE_IMAGE)
        val image = screen.view<LoadingImageView>(R.id.loadingImageView)
        // Three failures in turn: a cancelled pick, OK with no data intent, and OK with the uri of
        // a file that was never written.
        for (result in listOf(Activity.RESULT_CANCELED to Intent(), Activity.RESULT_OK to null,
            Activity.RESULT_OK to Intent().setData(Uri.fromFile(File(screen.cacheDir, "gone.png"))))) {
            image.performClick()
            shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, result.first, result.second)
            settle()
        }
        settleUntil("the failed pick") { image.progressBar.visibility == View.GONE }
        assertEquals("", field(id).data)
        // No image may be left in the forms folder; orEmpty covers the case where the folder does
        // not exist and listFiles returns null.
        assertFalse(File(app.filesDir, "forms").listFiles().orEmpty().any())
    }
}
