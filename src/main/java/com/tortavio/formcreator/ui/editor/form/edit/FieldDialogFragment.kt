/*
 * Hosts a field's property editor in a dialog and reports whether the field was edited or deleted.
 * The editor is a child FieldFragment built from the arguments that instance packs, and it calls
 * onProgressChanged to lock the dialog while work runs. Every close other than a delete goes
 * through onDismiss, which reports an edit. A confirmed delete reports itself first and sets
 * isDeleted, so the dismiss that follows reports nothing. Results go to the target fragment's
 * onActivityResult when one is set, otherwise to the host activity as FieldDialogFragmentListener.
 */
package com.tortavio.formcreator.ui.editor.form.edit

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
import com.tortavio.formcreator.R
import com.tortavio.formcreator.ui.properties.field.FieldFragment

class FieldDialogFragment : DialogFragment(), FieldFragment.FieldFragmentListener {

    private var listener: FieldDialogFragmentListener? = null
    private lateinit var okButton: View
    private lateinit var deleteButton: View
    /** Set once the field is deleted, so closing the dialog reports no edit of it. */
    private var isDeleted = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FieldDialogFragmentListener or this cast throws; the
        // listener is used only when no target fragment is set.
        listener = context as FieldDialogFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = activity!!.layoutInflater.inflate(R.layout.fragment_field_dialog, null)

        // An editor already in the container, as after the dialog is recreated, is reused rather
        // than replaced by a fresh one built from the arguments.
        val fieldFragment = childFragmentManager.findFragmentById(R.id.fragmentContainer) ?: FieldFragment.instance(arguments!!.getLong("pageId"), arguments!!.getLong("fieldId"), arguments!!.getInt("backgroundColor"), arguments!!.getInt("imageQuality"), this, arguments!!.getBoolean("isNew"))
        childFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fieldFragment).commit()

        okButton = view.findViewById(R.id.okButton)
        deleteButton = view.findViewById(R.id.deleteButton)

        okButton.setOnClickListener {
            dismiss()
        }

        deleteButton.setOnClickListener {
            // Deleting asks for confirmation first; cancelling leaves the dialog open and reports
            // nothing.
            AlertDialog.Builder(activity!!)
                .setTitle(R.string.delete_field_title)
                .setMessage(R.string.delete_field_message_no_name)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    // Return the ID of the deleted field to the page fragment
                    if (targetFragment != null) {
                        Intent().apply {
                            putExtra("fieldId", arguments!!.getLong("fieldId"))
                            putExtra("action", "delete")
                            putExtra("pageNumber", arguments!!.getInt("pageNumber", 0))
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, this)
                        }
                    } else {
                        listener?.onFieldDeleted(arguments!!.getLong("fieldId"), arguments!!.getInt("pageNumber", 0))
                    }
                    // Set before dismiss, because dismiss leads to onDismiss, which would
                    // otherwise report an edit of the field just deleted.
                    isDeleted = true
                    dismiss()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show()
        }

        return view
    }

    /**
     * While the editor works, both buttons are disabled and back or outside taps cannot close the
     * dialog, so nothing is reported partway through.
     */
    override fun onProgressChanged(inProgress: Boolean) {
        okButton.isEnabled = !inProgress
        deleteButton.isEnabled = !inProgress
        isCancelable = !inProgress
    }

    /**
     * This also reports the field when the dialog is closed by back or an outside tap, not only by
     * the OK button; a deleted field was reported already.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!isDeleted) doOnClose()
        super.onDismiss(dialog)
    }

    /**
     * Reports the field with action edit and the page number, which defaults to 0 when the
     * argument is absent; EditPageFragment turns an edit into onFieldAdded on its activity.
     */
    private fun doOnClose() {
        // Return the ID of the edited field to the page fragment
        if (targetFragment != null) {
            Intent().apply {
                putExtra("fieldId", arguments!!.getLong("fieldId"))
                putExtra("action", "edit")
                putExtra("pageNumber", arguments!!.getInt("pageNumber", 0))
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, this)
            }
        } else {
            listener?.onFieldAdded(arguments!!.getLong("fieldId"), arguments!!.getInt("pageNumber", 0))
        }
    }

    companion object {

        const val FRAGMENT_TAG = "FieldDialogFragment"

        /**
         * onCreateView and the result intents read back these same keys, so renaming one here
         * breaks the reads on the other side.
         */
        fun instance(pageId: Long, fieldId: Long, pageNumber: Int, backgroundColor: Int, imageQuality: Int, isNew: Boolean): FieldDialogFragment {
            val fragment = FieldDialogFragment()

            // Setup arguments
            val arguments = Bundle().apply {
                putLong("pageId", pageId)
                putLong("fieldId", fieldId)
                putInt("pageNumber", pageNumber)
                putInt("backgroundColor", backgroundColor)
                putInt("imageQuality", imageQuality)
                putBoolean("isNew", isNew)
            }
            fragment.arguments = arguments

            return fragment
        }

    }

    /**
     * The host activity implements this to receive results when the dialog has no target fragment.
     */
    interface FieldDialogFragmentListener {
        fun onFieldAdded(fieldId: Long, pageNumber: Int)
        fun onFieldDeleted(fieldId: Long, pageNumber: Int)
    }

}
