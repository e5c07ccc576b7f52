/*
 * Hosts a FieldTemplateFragment inside a dialog and reports what became of the field when the
 * dialog closes. A confirmed delete sends a "delete" result, and any other close sends an "edit"
 * result from onDismiss. Each result goes to the target fragment's onActivityResult when one is
 * set. Otherwise it goes to the attached activity through FieldDialogFragmentListener. While the
 * child reports work in progress, the buttons are disabled and the dialog cannot be cancelled.
 */
package com.tortavio.formcreator.ui.editor.template

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.tortavio.formcreator.R
import com.tortavio.formcreator.ui.properties.template.FieldTemplateFragment

class TemplateFieldDialogFragment : DialogFragment(), FieldTemplateFragment.FieldTemplateFragmentListener {

    private lateinit var okButton: View
    private lateinit var deleteButton: View
    /** Set once the field is deleted, so closing the dialog reports no edit of it. */
    private var isDeleted = false

    private var listener: FieldDialogFragmentListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FieldDialogFragmentListener, or this cast throws
        // ClassCastException.
        listener = context as FieldDialogFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = activity!!.layoutInflater.inflate(R.layout.fragment_field_dialog, null)

        // After recreation, the child manager already holds the restored field fragment, so that
        // fragment is reused and not rebuilt from the arguments.
        var fieldFragment: Fragment? = childFragmentManager.findFragmentById(R.id.fragmentContainer)

        if (fieldFragment == null) {
            val pageId = arguments!!.getLong("pageId")
            val fieldId = arguments!!.getLong("fieldId")
            val backgroundColor = arguments!!.getInt("backgroundColor")
            val imageQuality = arguments!!.getInt("imageQuality")

            // This dialog, which implements FieldTemplateFragmentListener, is handed to the new
            // child.
            fieldFragment = FieldTemplateFragment.instance(pageId, fieldId, backgroundColor, imageQuality, this)
        }

        childFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fieldFragment)
                .commit()

        okButton = view.findViewById(R.id.okButton)
        deleteButton = view.findViewById(R.id.deleteButton)

        // OK only dismisses, and the "edit" report is sent from onDismiss.
        okButton.setOnClickListener {
            dismiss()
        }

        deleteButton.setOnClickListener {
            // The user confirms first. On OK, the deletion goes to the target fragment as a
            // "delete" result when one is set, and otherwise to the activity listener.
            AlertDialog.Builder(activity!!)
                    .setTitle(R.string.delete_field_title)
                    .setMessage(R.string.delete_field_message_no_name)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        if (targetFragment != null) {
                            val intent = Intent()
                            intent.putExtra("fieldId", arguments!!.getLong("fieldId"))
                            intent.putExtra("action", "delete")
                            intent.putExtra("pageNumber", arguments!!.getInt("pageNumber", 0))
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                        } else
                            listener?.onFieldDeleted(arguments!!.getLong("fieldId"), arguments!!.getInt("pageNumber", 0))
                        // This must be set before dismiss(), because dismissing runs onDismiss.
                        isDeleted = true
                        dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create().show()
        }

        return view
    }

    override fun onProgressChanged(inProgress: Boolean) {
        okButton.isEnabled = !inProgress
        deleteButton.isEnabled = !inProgress
        // Turning off cancelability blocks back presses and outside touches, so the dialog cannot
        // close while the child is busy.
        isCancelable = !inProgress
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every close path, whether OK, back or an outside touch, except after a delete.
        if (!isDeleted) doOnClose()
        super.onDismiss(dialog)
    }

    private fun doOnClose() {
        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("fieldId", arguments!!.getLong("fieldId"))
            intent.putExtra("action", "edit")
            // The page falls back to 0 when the argument is absent.
            intent.putExtra("pageNumber", arguments!!.getInt("pageNumber", 0))
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
        } else
            listener?.onFieldAdded(arguments!!.getLong("fieldId"), arguments!!.getInt("pageNumber", 0))
    }

    /**
     * The host activity implements this, and it is used only when no target fragment is set.
     */
    interface FieldDialogFragmentListener {
        fun onFieldAdded(fieldId: Long, pageNumber: Int)
        fun onFieldDeleted(fieldId: Long, pageNumber: Int)
    }

    companion object {
        const val FRAGMENT_TAG = "FieldDialogFragment"

        /**
         * pageNumber is not used to build the child and is only echoed back in the results.
         * backgroundColor and imageQuality are passed on to the child fragment.
         */
        fun instance(pageId: Long, fieldId: Long, pageNumber: Int, backgroundColor: Int, imageQuality: Int): TemplateFieldDialogFragment {
            val fragment = TemplateFieldDialogFragment()
            val bundle = Bundle()
            bundle.putLong("pageId", pageId)
            bundle.putLong("fieldId", fieldId)
            bundle.putInt("pageNumber", pageNumber)
            bundle.putInt("backgroundColor", backgroundColor)
            bundle.putInt("imageQuality", imageQuality)
            fragment.arguments = bundle
            return fragment
        }
    }
}
