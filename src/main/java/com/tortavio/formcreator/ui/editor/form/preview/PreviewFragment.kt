/*
 * Shows a read-only preview of a loaded form, with one flipper child per page. The flipper is
 * bound in onCreateView and given fade animations once the activity exists. Each onFormLoaded call
 * rebuilds every page as a vertical layout that takes the form's margins and background colour,
 * then places the page's top-level fields in it.
 */
package com.tortavio.formcreator.ui.editor.form.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.ui.editor.SwipeableViewFlipper
import com.tortavio.formcreator.ui.editor.form.LoadingFormFragment

class PreviewFragment : LoadingFormFragment() {

    private lateinit var viewFlipper: SwipeableViewFlipper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_preview, container, false)
        viewFlipper = view.findViewById(R.id.viewFlipper)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewFlipper.setInAnimation(formActivity, android.R.anim.fade_in)
        viewFlipper.setOutAnimation(formActivity, android.R.anim.fade_out)
    }

    override fun onFormLoaded(formUi: FormUi) {
        // Clearing first keeps a repeated load from stacking a second copy of every page.
        viewFlipper.removeAllViews()

        for (pageUi in formUi.pages) {

            val layout = LinearLayout(formActivity)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(formUi.settings.margins, formUi.settings.margins, formUi.settings.margins, formUi.settings.margins)
            layout.setBackgroundColor(formUi.settings.backgroundColor)
            viewFlipper.addView(layout)

            // Runs on the page's whole field list before any top-level field is displayed.
            setupChildFields(pageUi.fields)

            for (fieldUi in pageUi.fields) {
                // Fields that have a parent are skipped here, so only parentless fields go
                // straight into the page layout.
                if (fieldUi.parentId == null) {
                    displayField(layout, fieldUi, formUi.settings.backgroundColor)
                }
            }
        }
    }

    override val pageId: Long get() {
        // -1 marks that this fragment is tied to no single page.
        return -1
    }

    override val isEditable: Boolean get() {
        return false
    }

    companion object {
        fun getInstance(formId: Long): PreviewFragment {
            val fragment = PreviewFragment()

            val bundle = Bundle()
            // The arguments bundle is restored by Android when the fragment is recreated, so the
            // form id survives.
            bundle.putLong("formId", formId)

            fragment.arguments = bundle

            return fragment
        }
    }

}
