package com.tortavio.formcreator

import android.content.Intent
import android.graphics.Color
import android.widget.EditText
import com.tortavio.formcreator.database.FormsDatabase
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.template.TemplateActivity
import com.tortavio.formcreator.ui.editor.template.TemplateEditPageLoadingFormFragment
import com.tortavio.formcreator.ui.editor.template.TemplateFormSettingsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The template editor's jobs, driven through TemplateActivity on the bundled formal letter. */
@RunWith(RobolectricTestRunner::class)
class TemplateEditorTest {
    private val app = RuntimeEnvironment.getApplication() as FormCreatorApplication
    private lateinit var db: FormsDatabase
    private var templateId = 0L

    @Before
    fun setUp() {
        db = seededDatabase(app)
        templateId = io { db.formTemplateDao().getFormsBlocking() }.single { it.name == "Letter (formal)" }.formId
    }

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
        assertTrue(texts.all { it.keyListener == null })

        addAndDeletePage(a)
        assertEquals(listOf("Letter", "Enclosures"), io { db.pageTemplateDao().getPages(templateId) }.map { it.name })
    }

    @Test
    fun settingsAreSavedAndCarriedIntoANewForm() {
        val a = open()
        a.tap(R.id.settingsFab)
        val view = (a.supportFragmentManager.findFragmentByTag(TemplateFormSettingsDialogFragment.FRAGMENT_TAG) as TemplateFormSettingsDialogFragment).requireView()
        val set = editSettings(a, view, a.viewModel.formTemplateUi, "Letter (mine)", Color.CYAN) {
            saved().run { listOf(name, settings.margins, settings.imageQuality, settings.backgroundColor) }
        }
        assertEquals(listOf(31, 99), set.subList(1, 3))
        waitFor("the page redrawn") { page(a)?.layout?.paddingTop == 31 }

        val vm = FormViewModel(app)
        val formId = io { vm.formFromTemplate(templateId, "My letter").blockingGet() }
        assertEquals(set.drop(1), io { db.formDao().getFormBlocking(formId) }.settings.run { listOf(margins, imageQuality, backgroundColor) })
    }
}
