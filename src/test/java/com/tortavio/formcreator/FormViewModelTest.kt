/*
 * Tests FormViewModel's data operations against a freshly seeded Room database. Covered are blank
 * forms with pages and fields, forms made from templates, templates made from forms, cloned and
 * empty templates, deletes that remove pages and fields, and template files written and read back.
 * setUp seeds the database first and then creates the view model. Results are read back either
 * through the view model's loaders or straight from the DAOs. Work that runs in the background is
 * awaited with waitFor before anything is asserted.
 */
package com.tortavio.formcreator

import android.net.Uri
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.Form
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.database.Settings
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.utils.TemplateUtils
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

/** The data jobs, each through FormViewModel on the app's own Room database. */
@RunWith(RobolectricTestRunner::class)
class FormViewModelTest {
    /**
     * The Robolectric application serves as the context for the database, the view model and every
     * file path below.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: FormsDatabase
    private lateinit var vm: FormViewModel

    @Before
    fun setUp() {
        // Each test starts from a new seeded database, which holds the four bundled templates and
        // no forms.
        db = seededDatabase(app)
        vm = FormViewModel(app)
    }

    /**
     * single throws unless exactly one template carries the name, so this only works for names
     * that are unique in the template table.
     */
    private fun templateId(name: String) = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == name }.formId

    /**
     * Starts an asynchronous load, waits until formUi holds a value, and then returns that value.
     */
    private fun loadForm(formId: Long) = vm.run {
        loadFormUi(formId)
        waitFor("form $formId") { formUi.value != null }
        formUi.value!!
    }

    /** What a template says, without the ids the database gives it; children name their row. */
    private fun content(ui: FormTemplateUi) = listOf(ui.name, ui.settings.toSettingsTemplate().copy(settingsId = 0)) +
        ui.pages.map { page ->
            page.name to page.fields.map { field ->
                listOf(field.name, field.type, field.order, field.stringValue, field.hint, field.intValue,
                    field.alignment, field.style, field.size, field.color, field.marginTop,
                    page.fields.firstOrNull { it.fieldId == field.parentId }?.name)
            }
        }

    @Test
    fun newDatabaseHoldsTheFourBundledTemplates() {
        // Stays null until the LiveData delivers a list for the first time.
        var names: List<String>? = null
        vm.formTemplates.observeForever { list -> names = list.map { it.name } }
        // The wait ends only on exactly four names, so an earlier, shorter delivery does not end
        // it.
        waitFor("the template list") { names?.size == 4 }
        // The names are compared as sets, so the order the list comes in does not matter.
        assertEquals(setOf("CV (classic)", "CV (modern)", "Letter (formal)", "Letter (personal)"), names!!.toSet())
        // Bundled templates are not user-defined, unlike a template saved from a form further
        // down.
        assertTrue(io { db.formTemplateDao().getFormsBlocking() }.none { it.userDefined })
    }

    @Test
    fun blankFormIsCreatedAndReadBackWithItsPagesAndFields() {
        // An id of 0 lets the database assign one. The settings carry 100, 30 and -1, the same
        // values the empty template reports below as image quality, margins and background color.
        val formId = io { vm.createNewForm(Form(0, "Invoice", Date().time, 0, Settings(0, 100, 30, -1))).blockingGet() }
        val blank = loadForm(formId)
        assertEquals("Invoice", blank.name)
        assertEquals(30, blank.settings.margins)
        // A new form has no pages until one is added.
        assertTrue(blank.pages.isEmpty())

        // The page is created from the loaded form, so the form is loaded again to get the page
        // with its database id.
        io { vm.createNewPage(blank, 0).blockingGet() }
        val page = loadForm(formId).pages.single()
        io { vm.createNewChildField(page, Field.TYPE_TEXT).blockingGet() }
        io { vm.createNewChildField(page, Field.TYPE_LABEL).blockingGet() }

        val fields = loadForm(formId).pages.single().fields
        assertEquals(listOf("New Page"), loadForm(formId).pages.map { it.name })
        // Fields come back in the order they were created.
        assertEquals(listOf(Field.TYPE_TEXT, Field.TYPE_LABEL), fields.map { it.type })
        // Every new field is named "New Field" and is linked to its page through fkPageId.
        assertTrue(fields.all { it.name == "New Field" && it.fkPageId == page.pageId })
    }

    @Test
    fun formFromTemplateCopiesPagesFieldsAndTheChildrenOfRows() {
        val templateId = templateId("CV (classic)")
        // The template is read before the copy is made so that the two can be compared.
        val template = io { vm.getFullFormTemplate(templateId).blockingGet() }
        val formId = io { vm.formFromTemplate(templateId, "My CV").blockingGet() }

        val form = loadForm(formId)
        assertEquals("My CV", form.name)
        assertEquals(template.pages.map { it.name }, form.pages.map { it.name })
        val first = form.pages[0].fields
        assertEquals(template.pages[0].fields.map { it.name }, first.map { it.name })
        // The first page of the classic CV holds exactly one horizontal row.
        val row = first.single { it.type == Field.TYPE_HORIZONTAL }
        // The children must point at the copy's own row id, so parent ids are mapped to the new
        // field ids rather than copied over.
        assertEquals(listOf("Photo", "Name"), first.filter { it.parentId == row.fieldId }.map { it.name })
        assertTrue(first.all { it.fkPageId == form.pages[0].pageId })
    }

    @Test
    fun formBecomesATemplateAndTemplatesAreClonedOrCreatedEmpty() {
        val formId = io { vm.formFromTemplate(templateId("CV (modern)"), "Mine").blockingGet() }
        val original = io { vm.getFullFormTemplate(templateId("CV (modern)")).blockingGet() }

        // Round trip: template to form, and then back to a new template.
        val savedId = io { vm.templateFromForm(formId, "Saved").blockingGet() }
        val saved = io { vm.getFullFormTemplate(savedId).blockingGet() }
        // A template saved from a form is flagged user-defined.
        assertTrue(io { db.formTemplateDao().getFormTemplateBlocking(savedId) }.userDefined)
        // drop(1) skips the name ("CV (modern)" against "Saved"). Settings without their id,
        // pages, fields and parent names must all survive the round trip.
        assertEquals(content(original).drop(1), content(saved).drop(1))

        val cloneId = io { vm.cloneTemplate(savedId, "Clone").blockingGet() }
        val clone = io { vm.getFullFormTemplate(cloneId).blockingGet() }
        assertEquals("Clone", clone.name)
        assertEquals(content(saved).drop(1), content(clone).drop(1))
        // No field id is shared between the clone and its source, so the clone gets rows of its
        // own.
        assertTrue(clone.pages.flatMap { it.fields }.map { it.fieldId }.intersect(saved.pages.flatMap { it.fields }.map { it.fieldId }.toSet()).isEmpty())

        // createFormTemplate yields the template itself, not just its id.
        val empty = io { vm.createFormTemplate("Empty").blockingGet() }
        assertEquals("Empty", empty.name)
        assertEquals(listOf(100, 30, -1), empty.settings.run { listOf(imageQuality, margins, backgroundColor) })
        assertTrue(io { db.pageTemplateDao().getPages(empty.formId) }.isEmpty())
        // Seven is the four bundled templates plus Saved, Clone and Empty. The form "Mine" lives
        // in the forms table and is not counted.
        assertEquals(7, io { db.formTemplateDao().getFormsBlocking() }.size)
    }

    @Test
    fun deletingAFormOrATemplateTakesItsPagesAndFields() {
        val templateId = templateId("Letter (formal)")
        val formId = io { vm.formFromTemplate(templateId, "To delete").blockingGet() }
        // Page ids are collected before the deletes, because the pages can no longer be found
        // afterwards.
        val pageIds = io { db.pageDao().getPages(formId) }.map { it.pageId }
        val templatePageIds = io { db.pageTemplateDao().getPages(templateId) }.map { it.pageId }

        // Both deletes return nothing to wait on, so the test waits on the tables instead.
        vm.deleteForm(formId)
        vm.deleteTemplate(templateId)
        // The forms table empties because this was its only form. Three templates are left from
        // the four bundled ones.
        waitFor("the deletes") { io { db.formDao().getFormsBlocking() }.isEmpty() && io { db.formTemplateDao().getFormsBlocking() }.size == 3 }

        assertTrue(io { db.pageDao().getPages(formId) }.isEmpty())
        // Fields are looked up by the saved page ids, because the pages themselves are already
        // gone.
        assertTrue(io { pageIds.flatMap { db.fieldDao().getFields(it) } }.isEmpty())
        assertTrue(io { db.pageTemplateDao().getPages(templateId) }.isEmpty())
        assertTrue(io { templatePageIds.flatMap { db.fieldTemplateDao().getFieldTemplates(it) } }.isEmpty())
    }

    @Test
    fun deletingATemplateKeepsTheImagesOfTheFormWithTheSameId() {
        val formId = io { vm.formFromTemplate(templateId("CV (classic)"), "Mine").blockingGet() }
        // This makes sure that a template exists with the same id as the new form; without it, the
        // test below would prove nothing.
        assertTrue(io { db.formTemplateDao().getFormsBlocking() }.any { it.formId == formId })
        val field = io { db.pageDao().getPages(formId).flatMap { db.fieldDao().getFields(it.pageId) } }.first()
        // Gives the form's first field the data "photo", matching the image file photo.png written
        // next under filesDir/forms.
        io { db.fieldDao().updateField(field.copy(data = "photo")) }
        val image = pictureFile(File(app.filesDir, "forms").apply { mkdirs() }, "photo.png")

        // The form's id is passed on purpose here, as the id of the template with the same number.
        vm.deleteTemplate(formId)
        waitFor("the template gone") { io { db.formTemplateDao().getFormsBlocking() }.none { it.formId == formId } }
        // The file is checked only after the row is gone and a further pause.
        pause()
        assertTrue(image.exists())
    }

    @Test
    fun documentPageHoldsOneTopLevelFieldAndItsFormBecomesATemplate() {
        // A document-type form, with the same settings as the blank form above.
        val formId = io { vm.createNewForm(Form(0, "Letter", Date().time, Form.FORM_TYPE_DOCUMENT, Settings(0, 100, 30, -1))).blockingGet() }
        val form = loadForm(formId)
        val pageId = io { vm.createNewDocumentPage(form, 0).blockingGet() }
        // single requires that a document page gets exactly one field.
        val field = io { db.fieldDao().getFields(pageId) }.single()
        // That field is top-level and has no parent.
        assertEquals(null, field.parentId)

        val templateId = io { vm.templateFromForm(formId, "Letter").blockingGet() }
        val fields = io { db.pageTemplateDao().getPages(templateId).flatMap { db.fieldTemplateDao().getFieldTemplates(it.pageId) } }
        // The template keeps exactly that one field, with the same type.
        assertEquals(listOf(field.type), fields.map { it.type })
    }

    @Test
    fun templateFileIsExportedAndImportedBack() {
        val original = io { vm.getFullFormTemplate(templateId("Letter (personal)")).blockingGet() }
        // The file is named after the template, with an .fct extension, under
        // FormCreator/Templates in filesDir.
        val file = io { TemplateUtils().saveTemplateFile(app, original).blockingGet() }
        assertEquals(File(app.filesDir, "FormCreator/Templates/Letter (personal).fct"), file)

        val read = io { TemplateUtils().openTemplateFile(file).blockingGet() }
        // Full equality, ids included, because nothing has been stored yet.
        assertEquals(original, read)
        // Reading the same file through a file Uri and the content resolver gives the same
        // template.
        assertEquals(original, io { TemplateUtils().handleUri(Uri.fromFile(file), app.contentResolver).blockingGet() })

        // Storing the imported template gives it new ids. Its content, name included, must match
        // the bundled original.
        val importedId = io { vm.saveFullTemplate(read).blockingGet() }
        assertEquals(content(original), content(io { vm.getFullFormTemplate(importedId).blockingGet() }))

        // The file has the .fct extension but not template content.
        val notATemplate = File(app.filesDir, "notes.fct").apply { writeText("%PDF-1.4 not a template") }
        // Subscribed with a test observer on the io scheduler, so that the error can be counted
        // instead of thrown.
        val result = TemplateUtils().openTemplateFile(notATemplate).subscribeOn(Schedulers.io()).test()
        // true means the stream ended, by success or error, within five seconds.
        assertTrue(result.awaitTerminalEvent(5, TimeUnit.SECONDS))
        assertEquals(1, result.errorCount())
        // A failed read stores nothing, so no template takes its name from the file.
        assertFalse(io { db.formTemplateDao().getFormsBlocking() }.any { it.name == "notes" })
    }
}
