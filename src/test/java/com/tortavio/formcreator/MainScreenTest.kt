/*
 * Drives the main screen the way a user would: through its template, form and file tabs, row taps,
 * popup menus, the add button, the options menu and picked or received files. Each check looks at
 * the database, the files on disk, toasts, or the activity the screen started. setUp seeds the
 * database and turns the tutorial dialog off; each test then calls start, which records the
 * activity in main that every helper reads. Because peekNextStartedActivity keeps returning the
 * last started activity until it is taken, tests take each one with nextStartedActivity before
 * waiting for the next. The tall screen qualifier gives the lists room to lay out the rows the
 * tests look up.
 */
package com.tortavio.formcreator

import android.content.ClipData
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.FormActivity
import com.tortavio.formcreator.ui.editor.template.TemplateActivity
import com.tortavio.formcreator.ui.main.MainActivity
import com.tortavio.formcreator.ui.main.RateDialogFragment
import com.tortavio.formcreator.ui.main.TutorialDialogFragment
import com.tortavio.formcreator.ui.main.files.FilesFragment
import com.tortavio.formcreator.ui.main.forms.FormsFragment
import com.tortavio.formcreator.utils.SharedPrefUtils
import com.tortavio.formcreator.utils.TemplateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The main screen's jobs, driven from its tabs, rows, add button and menus. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class MainScreenTest {
    /**
     * The application is the context for the database, shared preferences, files and every intent
     * built here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        // Every test starts from a new seeded database that holds only the bundled templates.
        db = seededDatabase(app)
        // Without the tutorial dialog the screen can be tapped at once. Only the start-dialog test
        // turns it back on.
        SharedPrefUtils.setTutorialDialog(app, false)
    }

    /**
     * Launches the activity and records it in main; every helper below reads main, so start must
     * come first. Calling it again replaces main.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) = (launch(intent) as MainActivity).also { main = it }

    /**
     * The single fragment of type T among the activity's fragments, whose root view must be the
     * RecyclerView itself.
     */
    private inline fun <reified T> list() = main.supportFragmentManager.fragments.single { it is T }.requireView() as RecyclerView

    private fun templates() = list<com.tortavio.formcreator.ui.main.templates.TemplatesFragment>()

    /**
     * single throws unless exactly one template carries the name.
     */
    private fun templateId(name: String) = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == name }.formId

    /** The activity the main screen started last, and the id it was given. */
    private fun opened(): Pair<String, Long> = shadowOf(main).nextStartedActivity.let { it.component!!.className to it.getLongExtra("KEY_FORM_ID", -1) }

    /**
     * Writes a real template file, through a separate view model and TemplateUtils, for the import
     * tests to feed back in.
     */
    private fun exportTemplate(name: String): File =
        io { TemplateUtils().saveTemplateFile(app, FormViewModel(app).getFullFormTemplate(templateId(name)).blockingGet()).blockingGet() }

    @Test
    fun tappingATemplateMakesANamedFormFromItAndOpensTheEditor() {
        start()
        // Waits until every bundled template is listed.
        waitFor("the templates") { templates().names().size == BUNDLED.size }
        // Bundled rows hide their date; a user's copy shows it, as the next test checks.
        assertEquals(View.INVISIBLE, templates().row("CV (classic)").findViewById<View>(R.id.date).visibility)
        templates().row("CV (classic)").performClick()
        enterName("Mine")
        // The editor opens only after the form has been created in the background.
        waitFor("the editor") { shadowOf(main).peekNextStartedActivity() != null }
        val formId = io { db.formDao().getFormsBlocking() }.single { it.name == "Mine" }.formId
        // The editor receives the new form's id under KEY_FORM_ID.
        assertEquals(FormActivity::class.java.name to formId, opened())
        // The classic CV template yields a form with two pages.
        assertEquals(2, io { db.pageDao().getPages(formId) }.size)
    }

    /** Clones the formal letter under the name through its row's menu; returns the copy's menu button. */
    private fun cloneLetter(name: String): View {
        start()
        waitFor("the templates") { templates().names().size == BUNDLED.size }
        // The row's more button opens its popup menu.
        templates().row("Letter (formal)").findViewById<View>(R.id.moreButton).performClick()
        pickFromMenu(R.id.clone)
        enterName(name)
        // Waits until a row with the copy's name is listed.
        waitFor("the copy") { name in templates().names() }
        // The copy's menu button is taken once, and the calling test reuses that view for every
        // later menu.
        return templates().row(name).findViewById(R.id.moreButton)
    }

    @Test
    fun templateMenuClonesEditsSharesAndDeletes() {
        // An empty name is accepted for a copy.
        val menu = cloneLetter("")
        // A user's copy shows its date, unlike the bundled rows.
        assertEquals(View.VISIBLE, templates().row("").findViewById<View>(R.id.date).visibility)

        menu.performClick()
        pickFromMenu(R.id.edit)
        // Editing opens TemplateActivity with the copy's template id.
        assertEquals(TemplateActivity::class.java.name to templateId(""), opened())

        menu.performClick()
        pickFromMenu(R.id.share)
        waitFor("the share") { shadowOf(main).peekNextStartedActivity() != null }
        val send = shadowOf(main).nextStartedActivity
        // a template without a name is written under a name of its own
        val file = File(app.filesDir, "FormCreator/Templates/FormCreatorTemplate.fct")
        // The share goes out as ACTION_SEND with a file Uri in EXTRA_STREAM.
        assertEquals(Intent.ACTION_SEND to Uri.fromFile(file), send.action to send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // The written file reads back with as many pages as the stored template.
        assertEquals(io { FormViewModel(app).getFullFormTemplate(templateId("")).blockingGet() }.pages.size,
            io { TemplateUtils().openTemplateFile(file).blockingGet() }.pages.size)

        menu.performClick()
        pickFromMenu(R.id.delete)
        // The delete happens only after the confirmation is answered.
        answer(BUTTON_POSITIVE)
        waitFor("the row to go") { "" !in templates().names() }
    }

    @Test
    fun templateWhoseFileCannotBeWrittenIsNotShared() {
        // The slash makes the file path Templates/Q1/Q2.fct, a folder that was never made, which
        // gives a file that can't be written.
        val menu = cloneLetter("Q1/Q2")
        // The failure must not reach the error handler; the assertions below require that nothing
        // is caught and that no share activity starts.
        val lost = undelivered {
            menu.performClick()
            pickFromMenu(R.id.share)
            pause()
        }
        assertEquals(emptyList<Throwable>(), lost)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun addButtonAsksANameAndOpensTheEditorOfTheNewTemplateOrForm() {
        start()
        val pager = main.findViewById<ViewPager>(R.id.pager)
        // Tab 0 is the templates list, so the add button makes a template.
        pager.currentItem = 0
        main.findViewById<View>(R.id.viewFab).performClick()
        enterName("Invoice")
        waitFor("the template editor") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(TemplateActivity::class.java.name to templateId("Invoice"), opened())

        // Tab 2 is the forms list, so the add button makes a form.
        pager.currentItem = 2
        main.findViewById<View>(R.id.viewFab).performClick()
        enterName("Order")
        waitFor("the form editor") { shadowOf(main).peekNextStartedActivity() != null }
        // The seeded database has no forms, so the only form is the new one.
        assertEquals(FormActivity::class.java.name to io { db.formDao().getFormsBlocking() }.single().formId, opened())
    }

    @Test
    fun formsAreListedNewestFirstAndTheirMenuEditsFillsAndDeletes() {
        start()
        // Without changing tab, the add button makes forms here, as the list below shows.
        for (name in listOf("First", "Second")) {
            main.findViewById<View>(R.id.viewFab).performClick()
            enterName(name)
            waitFor("the form editor") { shadowOf(main).peekNextStartedActivity() != null }
            // Takes the started editor, so that the next wait is not satisfied by this same
            // activity.
            shadowOf(main).nextStartedActivity
        }
        // The newest form is listed first.
        waitFor("the forms") { list<FormsFragment>().names() == listOf("Second", "First") }
        val first = io { db.formDao().getFormsBlocking() }.single { it.name == "First" }.formId
        // Both edit and open start FormActivity with the form's id.
        for (item in listOf(R.id.edit, R.id.open)) {
            list<FormsFragment>().row("First").findViewById<View>(R.id.moreButton).performClick()
            pickFromMenu(item)
            assertEquals(FormActivity::class.java.name to first, opened())
        }
        list<FormsFragment>().row("First").findViewById<View>(R.id.moreButton).performClick()
        pickFromMenu(R.id.delete)
        // Cancelling leaves both forms in place.
        answer(BUTTON_NEGATIVE)
        assertEquals(2, io { db.formDao().getFormsBlocking() }.size)
        pickFromMenu(R.id.delete)
        answer(BUTTON_POSITIVE)
        waitFor("the row to go") { list<FormsFragment>().names() == listOf("Second") }
    }

    @Test
    fun pdfFilesAreOpenedSharedPrintedAndDeleted() {
        // A file that starts with a PDF header, placed under FormCreator in filesDir where the
        // files tab looks.
        val pdf = File(app.filesDir, "FormCreator/Invoice.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        start()
        waitFor("the files") { list<FilesFragment>().names() == listOf("Invoice.pdf") }
        // The files are shared through the app's content provider, not as file Uris.
        val uri = Uri.parse("content://com.tortavio.formcreator.provider/files/FormCreator/Invoice.pdf")
        list<FilesFragment>().row("Invoice.pdf").performClick()
        val view = shadowOf(main).nextStartedActivity
        // Tapping a row views the file with the PDF mime type.
        assertEquals(Triple(Intent.ACTION_VIEW, uri, "application/pdf"), Triple(view.action, view.data, view.type))

        list<FilesFragment>().row("Invoice.pdf").findViewById<View>(R.id.moreButton).performClick()
        pickFromMenu(R.id.share)
        // The share menu passes the same content Uri in EXTRA_STREAM.
        assertEquals(uri, shadowOf(main).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        pickFromMenu(R.id.print)
        // Printing must not show the print error toast.
        assertNotEquals(app.getString(R.string.print_error), ShadowToast.getTextOfLatestToast())
        pickFromMenu(R.id.delete)
        answer(BUTTON_POSITIVE)
        // Confirming the delete removes the file from disk, not just its row.
        assertFalse(pdf.exists())
        waitFor("the row gone") { list<FilesFragment>().names().isEmpty() }
    }

    @Test
    fun pickedTemplateFilesAreImportedAndOtherFilesRefused() {
        // The copies in cacheDir have names of their own but keep the .fct extension.
        val one = exportTemplate("CV (classic)").copyTo(File(app.cacheDir, "one.fct"))
        val two = exportTemplate("Letter (formal)").copyTo(File(app.cacheDir, "two.fct"))
        val notes = File(app.cacheDir, "notes.txt").apply { writeText("not a template") }
        start()
        shadowOf(main).clickMenuItem(R.id.open)
        val pick = shadowOf(main).nextStartedActivityForResult
        // The open menu item asks for content and allows more than one file.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))

        // Several picked files arrive as clip data: here two Uris under an empty label.
        val several = Intent().apply { clipData = ClipData.newRawUri("", Uri.fromFile(one)).apply { addItem(ClipData.Item(Uri.fromFile(two))) } }
        shadowOf(main).receiveResult(pick.intent, android.app.Activity.RESULT_OK, several)
        // One toast is shown for each imported file.
        waitFor("the imports") { ShadowToast.shownToastCount() == 2 }
        assertEquals(app.getString(R.string.template_saved), ShadowToast.getTextOfLatestToast())
        // Both files add a template, two beyond the bundled count.
        assertEquals(BUNDLED.size + 2, io { db.formTemplateDao().getFormsBlocking() }.size)

        // A single pick arrives as the result's data Uri.
        shadowOf(main).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_opening_template_file) }
        // A refused file adds nothing.
        assertEquals(BUNDLED.size + 2, io { db.formTemplateDao().getFormsBlocking() }.size)
    }

    @Test
    fun templateFilesSentToTheAppAreImported() {
        val file = exportTemplate("CV (modern)")
        val uri = Uri.fromFile(file)
        // Counts every template with this name, the bundled original included.
        fun copies() = io { db.formTemplateDao().getFormsBlocking() }.count { it.name == "CV (modern)" }
        // ACTION_VIEW with the file's Uri imports it once. The controller is kept for the recreate
        // below.
        val viewed = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri, app, MainActivity::class.java)).setup()
        // ACTION_SEND carries the Uri in EXTRA_STREAM and imports it once.
        start(Intent(Intent.ACTION_SEND, null, app, MainActivity::class.java).putExtra(Intent.EXTRA_STREAM, uri))
        // ACTION_SEND_MULTIPLE with the same Uri twice imports it twice.
        start(Intent(Intent.ACTION_SEND_MULTIPLE, null, app, MainActivity::class.java)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(uri, uri)))
        // 1 bundled + 1 viewed + 1 sent + 2 sent together = 5.
        waitFor("the imports") { copies() == 5 }
        // a turned screen imports nothing again
        viewed.recreate()
        // The pause gives any repeated import time to land before counting.
        pause()
        assertEquals(5, copies())
    }

    @Test
    fun optionsMenuLeadsToTheOtherPlaces() {
        start()
        // Clicks a menu item and runs the main looper. If no activity started, it uses the latest
        // dialog and returns the activity started from there.
        fun pick(item: Int): Intent {
            shadowOf(main).clickMenuItem(item)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity ?: ShadowDialog.getLatestDialog().let {
                // performClick never returns null, so the dialog's positive button is pressed only
                // when the dialog has no pdfCreator view.
                it.findViewById<View>(R.id.pdfCreator)?.performClick() ?: answer(BUTTON_POSITIVE)
                shadowOf(main).nextStartedActivity
            }
        }
        assertEquals("market://details?id=com.tortavio.pdf_manager", pick(R.id.action_pdf_manager).dataString)
        assertEquals("market://details?id=com.tortavio.pdfcreator", pick(R.id.action_other_apps).dataString)
        assertEquals("market://details?id=com.tortavio.formcreator", pick(R.id.action_rate).dataString)
        assertTrue(pick(R.id.action_share_app).getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.tortavio.formcreator"))
        // Contact goes through a wrapping intent whose EXTRA_INTENT holds a mailto intent.
        val mail = pick(R.id.action_contact).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The mail goes to the address in the email string resource.
        assertEquals("mailto" to app.getString(R.string.email), mail.data!!.scheme to mail.data!!.schemeSpecificPart)

        shadowOf(main).clickMenuItem(R.id.action_video)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val videos = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // The video dialog lists one row for each tutorial in the string array.
        assertEquals(app.resources.getStringArray(R.array.tutorials).size, videos.adapter!!.itemCount)
        videos.getChildAt(0).performClick()
        // The first video opens a youtu.be link.
        assertEquals("youtu.be", shadowOf(main).nextStartedActivity.data!!.host)

        // The privacy policy intent is launched for real, to see what page it loads.
        val policy = launch(pick(R.id.action_privacy_policy))
        // The page is loaded into the single WebView with loadDataWithBaseURL, so its HTML can be
        // read from the shadow.
        val page = shadowOf(policy.window.decorView.all<android.webkit.WebView>().single()).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("Privacy policy"))

        // a device with no app for the link
        shadowOf(app).checkActivities(true)
        // The same video row as before, now with no app to take the link.
        videos.getChildAt(0).performClick()
        assertEquals(app.getString(R.string.no_handling_app), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startDialogsOfferRatingTutorialAndPermissions() {
        fun offered(tag: String) = main.supportFragmentManager.findFragmentByTag(tag) != null
        // Five starts in a row offer no rating.
        repeat(5) { start(); assertFalse(offered(RateDialogFragment.FRAGMENT_TAG)) }
        start()
        // The sixth start offers it.
        assertTrue(offered(RateDialogFragment.FRAGMENT_TAG))
        answer(BUTTON_NEGATIVE)
        // After a negative answer, six more starts still don't offer it.
        repeat(6) { start(); assertFalse(offered(RateDialogFragment.FRAGMENT_TAG)) }

        SharedPrefUtils.setTutorialDialog(app, true)
        start()
        // Ticking the checkbox before cancelling keeps the tutorial from being offered again on
        // the next start.
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.checkbox).isChecked = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelButton).performClick()
        start()
        assertFalse(offered(TutorialDialogFragment.FRAGMENT_TAG))

        // The result for request code 836 reports the camera permission as denied.
        main.onRequestPermissionsResult(836, arrayOf("android.permission.CAMERA"), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Accepting the dialog that follows opens the app's details page in system settings.
        answer(BUTTON_POSITIVE)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:com.tortavio.formcreator", settings.action to settings.dataString)
    }
}
