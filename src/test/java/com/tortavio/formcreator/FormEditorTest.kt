/*
 * Exercises FormActivity, the form editor, end to end under Robolectric with native graphics, on a
 * form built from a bundled template in a freshly seeded database. setUp makes the form from the
 * classic CV, and open launches the editor for formId and waits until the shown page has views.
 * page, pencil and fieldDialog find the shown page, a field's edit icon and the open field dialog.
 * Each test acts on views and dialogs, waits until the change reaches the database or the page,
 * then checks both; image fields are answered by passing the results of the screens they start
 * back into the editor. The preview tests cover swiping, hiding the buttons, a screen turn and PDF
 * export, which is read back with PDFBox.
 */
package com.tortavio.formcreator

import android.content.DialogInterface
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.FormActivity
import com.tortavio.formcreator.ui.editor.form.edit.EditPageFragment
import com.tortavio.formcreator.ui.editor.form.edit.FieldDialogFragment
import com.tortavio.formcreator.ui.editor.form.edit.FormSettingsDialogFragment
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.ui.main.MainActivity
import com.tortavio.formcreator.utils.FileUtils
import com.tortavio.formcreator.utils.InternalFileManager
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The form editor's jobs, driven through FormActivity on a form made from the bundled classic CV. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormEditorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    private lateinit var vm: FormViewModel
    /**
     * Id of the form under test; setUp sets it, and tapImageOf replaces it with a form from
     * another template.
     */
    private var formId = 0L

    @Before
    fun setUp() {
        db = seededDatabase(app)
        vm = FormViewModel(app)
        formId = formFrom("CV (classic)")
    }

    private fun formFrom(template: String): Long {
        // single fails unless exactly one bundled template has that name.
        val templateId = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == template }.formId
        // Every form here is named My CV, which is the name the PDF export test looks for.
        return io { vm.formFromTemplate(templateId, "My CV").blockingGet() }
    }

    /**
     * Every field on every page of the current form, read fresh on each call.
     */
    private fun fields() = io { db.pageDao().getPages(formId).flatMap { db.fieldDao().getFields(it.pageId) } }

    /**
     * Null while no field dialog is shown, which the deletion wait relies on.
     */
    private fun fieldDialog(a: FormActivity) = a.supportFragmentManager.findFragmentByTag(FieldDialogFragment.FRAGMENT_TAG)?.view

    /** The field dialog, once it shows the named field. */
    private fun fieldDialogOn(a: FormActivity, name: String): View {
        waitFor("the dialog of $name") { fieldDialog(a)?.findViewById<EditText>(R.id.fieldName)?.text?.toString() == name }
        return fieldDialog(a)!!
    }

    /**
     * A field's pencil is the ImageView on the shown page tagged with its id; null when there is
     * none or when more than one has that tag.
     */
    private fun pencil(a: FormActivity, fieldId: Long) = page(a)?.layout?.all<ImageView>()?.singleOrNull { it.tag == fieldId }

    /**
     * Every test ends with one more pause.
     */
    @After
    fun tearDown() = pause()

    private fun saved() = io { db.formDao().getFormBlocking(formId) }

    /**
     * Elvis binds tighter than the comparison, so a page that is not yet shown counts as zero
     * children and the wait goes on.
     */
    private fun open() = (launch(Intent(app, FormActivity::class.java).putExtra(FormActivity.KEY_FORM_ID, formId)) as FormActivity)
        .also { a -> waitFor("the first page") { page(a)?.layout?.childCount ?: 0 > 0 } }

    private fun page(a: FormActivity) = a.shownPage<EditPageFragment>()

    @Test
    fun pagesShowTheFormsSettingsAndAreAddedAndDeleted() {
        val a = open()
        // The classic CV gives the form two pages.
        assertEquals(2, a.pager().adapter!!.count)
        val layout = page(a)!!.layout
        // Padding of 30 on both sides matches the form's margins; the settings test sees it rise
        // to 31 after one step.
        assertEquals(listOf(30, 30), listOf(layout.paddingLeft, layout.paddingTop))
        assertEquals(Color.WHITE, (layout.background as ColorDrawable).color)
        assertEquals("Curriculum Vitae", layout.all<TextView>().first().text.toString())

        addAndDeletePage(a)
        // After adding and deleting a page, the form's original two pages remain, in order.
        assertEquals(listOf("Personal details", "Experience"), io { db.pageDao().getPages(formId) }.map { it.name })
    }

    @Test
    fun textTypedIntoAFieldIsSavedAndShownWhenTheFormIsOpenedAgain() {
        // Types into the first edit text of the shown page, which the wait below shows is the Name
        // field.
        open().let { page(it)!!.layout.all<EditText>().first().setText("Jane Doe") }
        val pageId = io { db.pageDao().getPages(formId) }.first().pageId
        waitFor("the text saved") { io { db.fieldDao().getFields(pageId) }.single { it.name == "Name" }.stringValue == "Jane Doe" }

        // A second editor must read the typed text back from the database.
        assertEquals("Jane Doe", page(open())!!.layout.all<EditText>().first().text.toString())
    }

    @Test
    fun settingsDialogSavesNameMarginsQualityAndBackgroundColour() {
        val a = open()
        a.tap(R.id.settingsFab)
        val view = (a.supportFragmentManager.findFragmentByTag(FormSettingsDialogFragment.FRAGMENT_TAG) as FormSettingsDialogFragment).requireView()
        // formUi is the LiveData that settle watches between edits; the lambda reads the name,
        // margins, quality and background colour back from the form row.
        val set = editSettings(a, view, a.viewModel.formUi, "Renamed", Color.YELLOW) {
            saved().run { listOf(name, settings.margins, settings.imageQuality, settings.backgroundColor) }
        }
        // One step each takes the margins from 30 to 31 and the quality from 100 to 99.
        assertEquals(listOf(31, 99), set.subList(1, 3))
        waitFor("the page redrawn") { page(a)?.layout?.let { it.paddingTop == 31 && (it.background as ColorDrawable).color == Color.YELLOW } == true }
    }

    @Test
    fun formIsSavedAsATemplate() {
        val a = open()
        a.tap(R.id.templateFab)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.requireViewById<EditText>(R.id.editText).setText("CV copy")
        answer(DialogInterface.BUTTON_POSITIVE, dialog)
        // The snackbar text shows the template was created before the database is checked.
        waitFor("the snackbar") { a.window.decorView.all<TextView>().any { it.text.toString() == "Template created" } }
        val template = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == "CV copy" }
        // The new template copies the form's two page names.
        assertEquals(listOf("Personal details", "Experience"), io { db.pageTemplateDao().getPages(template.formId) }.map { it.name })
    }

    @Test
    fun fieldIsAddedAsANewLabelAndDeletedThroughItsPencil() {
        val a = open()
        // The number of observers on the activity's lifecycle before the dialog opens, compared
        // again once it closes.
        val observers = (a.lifecycle as LifecycleRegistry).observerCount
        a.tap(R.id.fieldFab)
        // The new field's dialog shows the default name; OK saves it as a label field.
        fieldDialogOn(a, "New Field").requireViewById<View>(R.id.okButton).tap()
        val field = fields().single { it.name == "New Field" }
        assertEquals(Field.TYPE_LABEL, field.type)
        waitFor("the new label on the page") { pencil(a, field.fieldId) != null }
        // the closed dialog's field editor no longer watches the field
        assertEquals(observers, (a.lifecycle as LifecycleRegistry).observerCount)

        pencil(a, field.fieldId)!!.tap()
        fieldDialogOn(a, "New Field").requireViewById<View>(R.id.deleteButton).tap()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Waits until the dialog is closed, the page is drawn again and the deleted field has no
        // pencil.
        waitFor("the label gone") { fieldDialog(a) == null && page(a)?.layout?.childCount ?: 0 > 0 && pencil(a, field.fieldId) == null }
        assertTrue(fields().none { it.fieldId == field.fieldId })
    }

    /** In a form made from the template, taps the image in the named field's dialog: returns the request the field starts. */
    private fun tapImageOf(template: String, name: String): Pair<FormActivity, Intent> {
        // Replaces the setUp form with one from the given template before the editor opens.
        formId = formFrom(template)
        val a = open()
        pencil(a, fields().single { it.name == name }.fieldId)!!.tap()
        fieldDialogOn(a, name).requireViewById<View>(R.id.loadingImageView).tap()
        // The request the field started, taken from the editor's started activities.
        return a to shadowOf(a).nextStartedActivityForResult.intent
    }

    /** Presses OK in the field dialog: the page then shows the picture of the colour in the field. */
    private fun assertPictureOnPage(a: FormActivity, name: String, colour: Int) {
        // The picture is saved at forms/<data>.png under the files directory before OK is pressed.
        waitFor("the picture saved") { File(app.filesDir, "forms/${fields().single { it.name == name }.data}.png").exists() }
        fieldDialog(a)!!.requireViewById<View>(R.id.okButton).tap()
        // Checking pixel (0, 0) is enough because each test picture is a single flat colour.
        waitFor("the picture on the page") { page(a)?.layout?.all<ImageView>()?.any { (it.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == colour } == true }
    }

    @Test
    fun imageFieldShowsThePickedDocumentButNotACancelledPick() {
        val (a, pick) = tapImageOf("CV (modern)", "Picture")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null)
        // A cancelled pick must leave the field's data empty.
        assertEquals("", fields().single { it.name == "Picture" }.data)

        // Tapping again starts a new pick, which is answered with a magenta PNG.
        fieldDialog(a)!!.requireViewById<View>(R.id.loadingImageView).tap()
        val document = pictureFile(app.cacheDir, "picked.png", Color.MAGENTA)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        assertPictureOnPage(a, "Picture", Color.MAGENTA)
    }

    @Test
    fun photoFieldShowsTheScannersShotButNotACancelledOne() {
        val (a, scan) = tapImageOf("CV (classic)", "Photo")
        // Once launched, the scanner starts a camera request straight away.
        val scanner = launch(scan) as ScannerActivity
        val shot = shadowOf(scanner).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        shadowOf(scanner).receiveResult(shot, Activity.RESULT_CANCELED, null)
        // After a cancelled shot there is nothing to accept, so the done button stays disabled.
        assertFalse(scanner.requireViewById<View>(R.id.doneButton).isEnabled)

        scanner.tap(R.id.cameraButton)
        val retake = shadowOf(scanner).nextStartedActivityForResult.intent
        // Writes a green picture to the output uri named in the camera request, as a camera app
        // would, then reports OK with no data.
        app.contentResolver.openOutputStream(retake.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!
            .use { picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(scanner).receiveResult(retake, Activity.RESULT_OK, null)
        scanner.tap(R.id.doneButton)
        // Passes the scanner's result code and intent back to the editor, as the system would.
        shadowOf(a).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertPictureOnPage(a, "Photo", Color.GREEN)
    }

    @Test
    fun signatureFieldShowsTheSignatureChosen() {
        // Stores one blue signature first, so the signature list has exactly one row.
        InternalFileManager.instance.storeSignatureInLocalFolder(app, picture(Color.BLUE))
        val (a, choose) = tapImageOf("Letter (formal)", "Signature")
        val signatures = launch(choose) as SignatureActivity
        // Tapping the single row chooses that signature and sets the result passed back below.
        signatures.requireViewById<RecyclerView>(R.id.recyclerView).rows().single().requireViewById<View>(R.id.signatureView).tap()
        shadowOf(a).receiveResult(choose, shadowOf(signatures).resultCode, shadowOf(signatures).resultIntent)
        assertPictureOnPage(a, "Signature", Color.BLUE)
    }

    @Test
    fun previewSwipesBetweenPagesAndButtonsHideAndShow() {
        val a = open()
        a.tap(R.id.previewFab)
        val flipper = a.requireViewById<ViewFlipper>(R.id.viewFlipper)
        waitFor("the preview") { flipper.childCount == 2 }
        fun swipe(from: Float, to: Float) {
            // A touch down and, 50 ms later, a touch up; moving from right to left shows the next
            // page.
            flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100f, 0))
            flipper.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, to, 100f, 0))
        }
        swipe(300f, 10f)
        assertEquals(1, flipper.displayedChild)
        swipe(10f, 300f)
        assertEquals(0, flipper.displayedChild)

        a.tap(R.id.hide)
        // Hide and show swap their visibility each time one of them is tapped.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(R.id.hide, R.id.show).map { a.requireViewById<View>(it).visibility })
        a.tap(R.id.show)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.hide, R.id.show).map { a.requireViewById<View>(it).visibility })

        a.tap(R.id.editFab)
        waitFor("the edit pages") { page(a) != null }
        assertTrue(a.viewModel.isEditMode)
    }

    @Test
    fun previewStaysAcrossATurnOfTheScreen() {
        // Built through a controller so the same activity can be recreated, as happens when the
        // screen turns.
        val editor = Robolectric.buildActivity(FormActivity::class.java, Intent(app, FormActivity::class.java).putExtra(FormActivity.KEY_FORM_ID, formId)).setup()
        waitFor("the first page") { page(editor.get())?.layout?.childCount ?: 0 > 0 }
        editor.get().tap(R.id.previewFab)
        editor.recreate()
        waitFor("the preview") { editor.get().findViewById<ViewFlipper>(R.id.viewFlipper)?.childCount == 2 }
        // After recreation the view model is still in preview mode.
        assertFalse(editor.get().viewModel.isEditMode)
    }

    @Test
    fun pdfThatCannotBeWrittenLeavesThePreviewOpen() {
        // A plain file named FormCreator sits where the PDF folder would be created, so the PDF
        // cannot be written.
        File(app.filesDir, "FormCreator").writeText("a file where the PDF folder goes")
        val a = open()
        a.tap(R.id.previewFab)
        waitFor("the preview") { a.findViewById<ViewFlipper>(R.id.viewFlipper)?.childCount == 2 }
        // No error may go undelivered from the failed export.
        assertEquals(emptyList<Throwable>(), undelivered { a.tap(R.id.pdfFab) })
        assertEquals(View.GONE, a.requireViewById<View>(R.id.pdfProgressBarText).visibility)
        assertFalse(a.isFinishing)
    }

    @Test
    fun pdfNameWithAnUnclosedBracketGetsAFreeName() {
        File(app.filesDir, "FormCreator/Q(1.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        FileUtils.saveAsPdf(app, "Q(1", 100, 100, View(app))
        // Q(1.pdf already exists, so the export appends (1) after the unclosed bracket.
        assertTrue(File(app.filesDir, "FormCreator/Q(1(1).pdf").exists())
    }

    @Test
    fun previewExportsEachPageToAPdfFileAndReturnsToTheMainScreen() {
        // Two exports of the same form: the second finds My CV.pdf taken and writes My CV(1).pdf.
        for (name in listOf("My CV.pdf", "My CV(1).pdf")) {
            val a = open()
            a.tap(R.id.previewFab)
            waitFor("the preview") { a.findViewById<ViewFlipper>(R.id.viewFlipper)?.childCount == 2 }
            a.tap(R.id.pdfFab)
            // The export finishes the editor and starts MainActivity.
            waitFor("the export") { a.isFinishing }
            assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            Loader.loadPDF(File(app.filesDir, "FormCreator/$name")).use { pdf ->
                assertEquals(2, pdf.numberOfPages)
                val image = PDFRenderer(pdf).renderImage(0)
                // Counts non-white pixels (getRGB returns -1 for opaque white) in the top quarter
                // of the first page, where the title and its line are drawn.
                val drawn = (0 until image.width).sumOf { x -> (0 until image.height / 4).count { y -> image.getRGB(x, y) != -1 } }
                assertTrue("the title and its line are drawn: $drawn pixels", drawn > 1000)
                // The corner pixel must be the white page background.
                assertEquals(Color.WHITE, image.getRGB(5, 5))
            }
        }
    }
}
