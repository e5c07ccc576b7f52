/*
 * Shows one page of a loaded form for editing and passes field edits back to the hosting
 * FormActivity. Each form update arrives through onFormLoaded, which styles the container from the
 * form settings and rebuilds the page's field views from scratch. By then, layout must already
 * exist from onCreateView. Editing a field opens FieldDialogFragment with this fragment as its
 * target. The dialog's result returns through onActivityResult, which forwards edits and deletions
 * to the activity with the field ID and page number.
 */
package com.tortavio.formcreator.ui.editor.form.edit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.database.PageUi
import com.tortavio.formcreator.ui.editor.form.FormActivity
import com.tortavio.formcreator.ui.editor.form.LoadingFormFragment

class EditPageFragment : LoadingFormFragment() {

    private lateinit var formUi: FormUi
    private lateinit var pageUi: PageUi
    /**
     * Stays -1 until onFormLoaded reads the pageNumber argument; the field dialog also gets it as
     * its page number.
     */
    private var pageIndex: Int = -1
    internal lateinit var layout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_page, container, false)
        layout = view.findViewById(R.id.layout)
        return view
    }

    override fun onFormLoaded(updatedForm: FormUi) {

        // An equal form means there is nothing to redraw, so repeated updates with the same data
        // leave the views untouched.
        if (::formUi.isInitialized) {
            if (formUi == updatedForm) return
        }

        formUi = updatedForm

        layout.setPadding(
            formUi.settings.margins, formUi.settings.margins,
            formUi.settings.margins, formUi.settings.margins
        )
        layout.setBackgroundColor(formUi.settings.backgroundColor)

        // A negative page number leaves the container styled but empty and pageUi unset, so
        // reading pageId afterwards throws.
        pageIndex = requireArguments().getInt("pageNumber")
        if (pageIndex < 0) {
            return
        }

        // Any failure here, such as a page number past the end of pages, makes the activity reload
        // the form instead of showing a partial page.
        try {

            pageUi = formUi.pages[pageIndex]

            // Views are cleared before each rebuild, and fields that have a parentId are not added
            // directly to the page container.
            layout.removeAllViews()
            setupChildFields(pageUi.fields)
            pageUi.fields.forEach { field ->
                if (field.parentId == null) {
                    displayField(layout, field, formUi.settings.backgroundColor)
                }
            }

            // An empty first page triggers animateFieldFab on the activity.
            if (pageIndex == 0) {
                if (pageUi.fields.isEmpty()) {
                    (activity as FormActivity).animateFieldFab()
                }
            }

        } catch (e: Exception) {
            formActivity.reloadForm()
        }
    }

    public override fun onEditField(pageId: Long, fieldId: Long) {
        FieldDialogFragment.instance(
            pageId,
            fieldId,
            pageIndex,
            formUi.settings.backgroundColor,
            formUi.settings.imageQuality,
            false
        ).apply {
            setTargetFragment(this@EditPageFragment, REQUEST_CODE_FIELD_DIALOG_FRAGMENT)
            show(this@EditPageFragment.requireFragmentManager(), FieldDialogFragment.FRAGMENT_TAG)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_FIELD_DIALOG_FRAGMENT -> {
                // A missing intent or action is ignored. A delete is forwarded only when the field
                // ID is not the -1 default, but an edit is forwarded even then, with page 0 as the
                // page default.
                when (data?.getStringExtra("action")) {
                    "edit" -> formActivity.onFieldAdded(
                        data.getLongExtra(
                            "fieldId",
                            -1
                        ), data.getIntExtra("pageNumber", 0)
                    )
                    "delete" -> if (data.getLongExtra(
                            "fieldId",
                            -1
                        ) != -1L
                    ) formActivity.onFieldDeleted(
                        data.getLongExtra(
                            "fieldId",
                            -1
                        ), data.getIntExtra("pageNumber", 0)
                    )
                }
            }
        }
    }

    override val isEditable: Boolean = true

    override val pageId get() = pageUi.pageId

    companion object {

        const val REQUEST_CODE_FIELD_DIALOG_FRAGMENT = 834

        fun getInstance(formId: Long, pageNumber: Int): EditPageFragment {
            val fragment = EditPageFragment()

            // Setup arguments
            val arguments = Bundle().apply {
                putLong("formId", formId)
                putInt("pageNumber", pageNumber)
            }
            fragment.arguments = arguments

            return fragment
        }

    }

}
