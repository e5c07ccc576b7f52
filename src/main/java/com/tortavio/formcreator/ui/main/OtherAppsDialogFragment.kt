/*
 * Shows a dialog that lists several apps. Tapping an app starts it if it is installed, and
 * otherwise opens its store page. onCreateDialog inflates the list and registers this fragment as
 * click listener on seven rows. onClick then maps the clicked row's id to a package name and tries
 * the launch intent first, then a market details URI, and finally shows a toast if that also
 * fails.
 */
package com.tortavio.formcreator.ui.main

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.tortavio.formcreator.R

class OtherAppsDialogFragment : DialogFragment(), View.OnClickListener {

    companion object {
        const val FRAGMENT_TAG = "OtherAppsDialogFragment"

        fun getInstance(): OtherAppsDialogFragment{
            return OtherAppsDialogFragment()
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(requireActivity().getString(R.string.other_apps))
        builder.setCancelable(false)

        val inflater = requireActivity().layoutInflater
        // Inflated with a null parent because the AlertDialog supplies its own container, so
        // layout params on the layout's root view are not applied.
        val view = inflater.inflate(R.layout.dialog_other_apps, null)

        // All rows share this fragment as listener, so every id registered here needs a matching
        // branch in onClick; a row without one does nothing when tapped.
        view.findViewById<LinearLayout>(R.id.pdfCreator).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.pdfConverter).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.pdfManager).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.invoiceMaker).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.pdfReader).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.pdfExtractor).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.tasks).setOnClickListener(this)

        builder.setView(view)
        return builder.create()
    }

    override fun onClick(v: View) {
        // An unrecognised id yields null, which skips both launch attempts below.
        val packageName = when (v.id) {
            R.id.pdfCreator -> "com.tortavio.pdfcreator"
            R.id.pdfConverter -> "com.tortavio.pdfcreatorin"
            R.id.pdfManager -> "com.tortavio.pdf_manager"
            R.id.invoiceMaker -> "com.tortavio.invoice"
            R.id.pdfReader -> "com.tortavio.pdfreader"
            R.id.pdfExtractor -> "com.tortavio.pdfextractor"
            R.id.tasks -> "com.tortavio.tasks"
            else -> null
        }

        if (packageName != null) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, and a detached fragment (activity null) also gives null; both cases
            // fall through to the store page.
            val intent = activity?.packageManager?.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                // We found the activity now start the activity
                startActivity(intent)
            } else {
                // Opens the store details page for the same package; startActivity throws when no
                // installed app handles market URIs.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: Exception) {
                    // Any exception from the store attempt ends here in a long toast rather than a
                    // crash.
                    Toast.makeText(
                        activity,
                        R.string.no_play_store,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
