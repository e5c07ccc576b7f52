/*
 * Opens TemplateActivity on the bundled formal letter template and checks its pages, field dialog
 * and settings dialog against what Room stores. Each test seeds a new database and waits until the
 * bundled templates are whole, and every database read goes through io, off the main thread. The
 * editors save 300 ms after a change and may then rebind, so tests pause between changes and after
 * each test. Fields and settings are also checked by turning the template into a new form with
 * FormViewModel.formFromTemplate.
 */
package com.tortavio.formcreator

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.LifecycleRegistry
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.template.TemplateActivity
import com.tortavio.formcreator.ui.editor.template.TemplateEditPageLoadingFormFragment
import com.tortavio.formcreator.ui.editor.template.TemplateFieldDialogFragment
import com.tortavio.formcreator.ui.editor.template.TemplateFormSettingsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The template editor's jobs, driven through TemplateActivity on the bundled formal letter. */
@RunWith(RobolectricTestRunner::class)
class TemplateEditorTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    private var templateId = 0L

    @Before
    fun setUp() {
        db = seededDatabase(app)
        // single fails unless exactly one bundled template has this name.
        templateId = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == "Letter (formal)" }.formId
    }

    @After
    fun tearDown() = pause()

    private fun saved() = io { db.formTemplateDao().getFormTemplateBlocking(templateId) }

    private fun open() = (launch(Intent(app, TemplateActivity::class.java).putExtra(TemplateActivity.KEY_FORM_ID, templateId)) as TemplateActivity)
        .also { a -> waitFor("the first page") { page(a)?.layout?.childCount ?: 0 > 0 } }

    private fun page(a: TemplateActivity) = a.shownPage<TemplateEditPageLoadingFormFragment>()

    @Test
    fun pagesShowReadOnlyFieldsAndAreAddedAndDeleted() {
        val a = open()
        assertEquals(2, a.pager().adapter!!.count)
        val texts = page(a)!!.layout.all<EditText>()
        assertEquals("Your name and address", texts.first().hint.toString())
        // No text field on a template page has a key listener, so none of them accepts typing.
        assertTrue(texts.all { it.keyListener == null })

        addAndDeletePage(a)
        // After adding and deleting a page, the stored pages are the two original ones, in their
        // original order.
        assertEquals(listOf("Letter", "Enclosures"), io { db.pageTemplateDao().getPages(templateId) }.map { it.name })
    }

    @Test
    fun fieldIsAddedEditedCarriedIntoANewFormAndDeleted() {
        val a = open()
        fun dialog(name: String): View {
            // Waits until the shown field dialog's name box reads the given name.
            waitFor("the dialog of $name") { a.supportFragmentManager.findFragmentByTag(TemplateFieldDialogFragment.FRAGMENT_TAG)?.view?.findViewById<EditText>(R.id.fieldName)?.text?.toString() == name }
            return a.supportFragmentManager.findFragmentByTag(TemplateFieldDialogFragment.FRAGMENT_TAG)!!.requireView()
        }
        fun fields() = io { db.pageTemplateDao().getPages(templateId).first().let { db.fieldTemplateDao().getFieldTemplates(it.pageId) } }
        // The pencil icon of a field is the ImageView tagged with that field's id; this is null
        // while the icon isn't drawn.
        fun pencil(fieldId: Long) = page(a)?.layout?.all<ImageView>()?.singleOrNull { it.tag == fieldId }

        // Counted before the dialog opens, so the check below can prove that closing it removed
        // every observer it added.
        val observers = (a.lifecycle as LifecycleRegistry).observerCount
        a.tap(R.id.fieldFab)
        val created = dialog("New Field")
        // Lets the new field's first save and rebind settle, since a name typed earlier can be
        // overwritten.
        pause()
        created.requireViewById<EditText>(R.id.fieldName).setText("Notes")
        // The test takes the last stored field of the first page to be the new one.
        waitFor("the name saved") { fields().last().name == "Notes" }
        val field = fields().last()
        dialog("Notes").requireViewById<View>(R.id.okButton).tap()
        waitFor("the new field on the page") { pencil(field.fieldId) != null }
        // the closed dialog's field editor no longer watches the field
        assertEquals(observers, (a.lifecycle as LifecycleRegistry).observerCount)
        // A form made from the template afterwards copies the new field, which appears last on its
        // first page.
        val formId = io { FormViewModel(app).formFromTemplate(templateId, "My letter").blockingGet() }
        assertEquals("Notes", io { db.fieldDao().getFields(db.pageDao().getPages(formId).first().pageId) }.last().name)

        pencil(field.fieldId)!!.tap()
        dialog("Notes").requireViewById<View>(R.id.deleteButton).tap()
        answer(DialogInterface.BUTTON_POSITIVE)
        // Requiring children on the page keeps an empty layout, caught in the middle of a rebuild,
        // from passing for the pencil being gone.
        waitFor("the field gone") { page(a)?.layout?.childCount ?: 0 > 0 && pencil(field.fieldId) == null }
        assertTrue(fields().none { it.fieldId == field.fieldId })
    }

    @Test
    fun settingsAreSavedAndCarriedIntoANewForm() {
        val a = open()
        a.tap(R.id.settingsFab)
        val view = (a.supportFragmentManager.findFragmentByTag(TemplateFormSettingsDialogFragment.FRAGMENT_TAG) as TemplateFormSettingsDialogFragment).requireView()
        val set = editSettings(a, view, a.viewModel.formTemplateUi, "Letter (mine)", Color.CYAN) {
            saved().run { listOf(name, settings.margins, settings.imageQuality, settings.backgroundColor) }
        }
        // Items 1 and 2 of the list the reader builds are the margins and image quality just set.
        assertEquals(listOf(31, 99), set.subList(1, 3))
        // The margins show as the page's top padding.
        waitFor("the page redrawn") { page(a)?.layout?.paddingTop == 31 }

        val vm = FormViewModel(app)
        val formId = io { vm.formFromTemplate(templateId, "My letter").blockingGet() }
        // The form gets its own name, so only margins, image quality and background colour are
        // compared.
        assertEquals(set.drop(1), io { db.formDao().getFormBlocking(formId) }.settings.run { listOf(margins, imageQuality, backgroundColor) })
    }
}
