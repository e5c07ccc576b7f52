/*
 * Shows a dialog with a two-column grid of tutorial titles read from a string array; tapping a
 * title opens a matching video URL in whatever app handles ACTION_VIEW. onCreateDialog inflates
 * the layout, makes the OK button dismiss the dialog, and attaches TutorialsAdapter. Its view
 * holders call back into openTutorialVideo(position), which maps the row index to a fixed URL and
 * passes it to the String overload. That overload starts the intent and shows a toast if no app
 * can open it.
 */
package com.tortavio.formcreator.ui.main

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.formcreator.R

class TutorialsDialogFragment : DialogFragment() {

    companion object {
        fun getInstance(): TutorialsDialogFragment {
            return TutorialsDialogFragment()
        }
    }

    /**
     * Sizing happens here because the dialog's window exists only after onCreateDialog. The width
     * fills the parent and the height comes from a dimension resource. The !! operators throw if
     * the dialog or its window is missing.
     */
    override fun onResume() {
        super.onResume()
        val params = dialog!!.window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = resources.getDimensionPixelSize(R.dimen.tutorials_dialog_size)
        dialog!!.window!!.attributes = params
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = requireActivity()
            .layoutInflater
            .inflate(R.layout.dialog_tutorial, null, false)

        view.findViewById<TextView>(R.id.okButton).setOnClickListener {
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = TutorialsAdapter()
        }

        val alertDialogBuilder = AlertDialog.Builder(requireContext())

        // The style is applied to the builder's context theme before create(), so the dialog built
        // from it uses these attributes; true forces them to override any already set.
        alertDialogBuilder.context.theme
            .applyStyle(R.style.TutorialsAlertDialog, true)

        alertDialogBuilder.setView(view)
        val dialog = alertDialogBuilder.create()
        return dialog
    }

    /**
     * An inner class, so it can use the fragment's resources and context; the titles are read
     * once, when the adapter is built in onCreateDialog.
     */
    inner class TutorialsAdapter : RecyclerView.Adapter<TutorialViewHolder>() {

        private val tutorials = resources.getStringArray(R.array.tutorials)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TutorialViewHolder(
                LayoutInflater.from(context)
                .inflate(R.layout.item_tutorial, parent, false))

        override fun getItemCount() = tutorials.size
        override fun onBindViewHolder(holder: TutorialViewHolder, position: Int) {
            holder.bind(tutorials[position], position)
        }
    }

    inner class TutorialViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val textView = itemView.findViewById<TextView>(R.id.textView)

        /**
         * The click listener is set again on every bind because a recycled holder may show a
         * different position; the lambda keeps the position from the time of binding.
         */
        fun bind(t: String, position: Int) {
            textView.text = t
            itemView.setOnClickListener {
                openTutorialVideo(position)
            }
        }
    }

    private fun openTutorialVideo(position: Int) {
        // Position is the index into the tutorials string array, so the array's order must match
        // these cases; a position above 5 matches nothing and opens no video.
        when(position) {
            0 -> openTutorialVideo("https://youtu.be/W2FpXLzAwvQ")
            1 -> openTutorialVideo("https://youtu.be/CRkU_IqwOmI")
            2 -> openTutorialVideo("https://youtu.be/zh2XE1JOyPI")
            3 -> openTutorialVideo("https://youtu.be/febaSBbUgtU")
            4 -> openTutorialVideo("https://youtu.be/achga2g9zKA")
            5 -> openTutorialVideo("https://youtu.be/jqvuC3MeJX0")
        }
    }

    private fun openTutorialVideo(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity( intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.no_handling_app, Toast.LENGTH_SHORT).show()
        }
    }
}
