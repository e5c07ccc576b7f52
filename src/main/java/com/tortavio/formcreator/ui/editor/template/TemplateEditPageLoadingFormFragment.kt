/*
 * Shows and edits one page of a form template, chosen by the "pageNumber" argument. When a
 * template arrives that differs from the one held, the page's padding and background come from its
 * settings and its top-level fields are redrawn. Editing a field opens TemplateFieldDialogFragment
 * with this fragment as target. Its "edit" or "delete" result is then passed on to
 * templateActivity.
 */
package com.tortavio.formcreator.ui.editor.template

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.database.PageTemplateUi

class TemplateEditPageLoadingFormFragment : TemplateLoadingFormFragment() {

    internal lateinit var layout: LinearLayout

    private lateinit var formTemplateUi: FormTemplateUi
    private lateinit var pageTemplateUi: PageTemplateUi

    private var pageIndex: Int = -1

    /**
     * This reads the loaded page, so it throws UninitializedPropertyAccessException if called
     * before a page has loaded.
     */
    override val pageId: Long get() {
        return pageTemplateUi.pageId
    }

    override fun isEditable(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_edit_page, container, false)

        layout = view.findViewById(R.id.layout)

        return view
    }

    override fun onFormTemplateLoaded(updatedForm: FormTemplateUi) {

        // An equal template leaves the page untouched, so field views are not rebuilt on every
        // load.
        if (!this::formTemplateUi.isInitialized || formTemplateUi != updatedForm) {

            formTemplateUi = updatedForm

            layout.setPadding(formTemplateUi.settings.margins, formTemplateUi.settings.margins, formTemplateUi.settings.margins, formTemplateUi.settings.margins)
            layout.setBackgroundColor(formTemplateUi.settings.backgroundColor)

            // A missing argument reads as 0. A negative index stops after padding and background
            // are set, and the old field views stay.
            pageIndex = requireArguments().getInt("pageNumber")
            if (pageIndex < 0) return

            // An index past the end, such as pageNumber 3 with 3 pages, throws from pages[3]. Any
            // exception here makes the activity reload the form rather than leave a partial page.
            try {
                pageTemplateUi = formTemplateUi.pages[pageIndex]
                layout.removeAllViews()

                setupChildFields(pageTemplateUi.fields)

                for (fieldTemplateUi in pageTemplateUi.fields) {
                    if (fieldTemplateUi.parentId == null) {
                        displayFieldTemplate(layout, fieldTemplateUi, formTemplateUi.settings.backgroundColor)
                    }
                }
            } catch (e: Exception) {
                templateActivity.reloadForm()
            }
        }
    }

    override fun onEditField(pageId: Long, fieldId: Long) {
        // pageIndex travels with the dialog so that its result can name the field's page.
        val fragment = TemplateFieldDialogFragment.instance(pageId, fieldId, pageIndex, formTemplateUi.settings.backgroundColor, formTemplateUi.settings.imageQuality)
        // With this target and request code, the dialog's result comes back through
        // onActivityResult below.
        fragment.setTargetFragment(this, REQUEST_CODE_FIELD_DIALOG_FRAGMENT)
        fragment.show(requireFragmentManager(), TemplateFieldDialogFragment.FRAGMENT_TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FIELD_DIALOG_FRAGMENT) {
            if (data?.getStringExtra("action") != null) {
                // The result code is not checked, and the action extra alone decides. For "edit"
                // the page defaults to 0. A "delete" is forwarded only when a field id other than
                // -1 came back, and any other action is dropped.
                when (data.getStringExtra("action")) {
                    "edit" -> templateActivity.onFieldAdded(data.getLongExtra("fieldId", -1), data.getIntExtra("pageNumber", 0))
                    "delete" -> if (data.getLongExtra("fieldId", -1) != -1L)
                        templateActivity.onFieldDeleted(data.getLongExtra("fieldId", -1), data.getIntExtra("pageNumber", 0))
                }
            }
        }
    }

    companion object {
        const val REQUEST_CODE_FIELD_DIALOG_FRAGMENT = 834

        fun getInstance(formId: Long, pageNumber: Int): TemplateEditPageLoadingFormFragment {
            val fragment = TemplateEditPageLoadingFormFragment()

            val bundle = Bundle()
            bundle.putLong("formId", formId)
            bundle.putInt("pageNumber", pageNumber)

            fragment.arguments = bundle

            return fragment
        }
    }

}
