/*
 * Shows the signature images returned by InternalFileManager in a vertical list and lets the user
 * pick one, delete one after confirming, or draw a new one. onCreate loads the file list into
 * signatureFiles, and the inner adapter reads that field directly. After a delete, or when
 * SignatureCreationFragment reports a saved signature through onSignatureCreated, refreshList
 * reloads the files and redraws the whole list. Tapping an image returns its file Uri as the
 * result data with RESULT_OK and closes the screen.
 */
package com.tortavio.formcreator.ui.editor.form.edit.signature

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortavio.formcreator.R
import com.tortavio.formcreator.utils.InternalFileManager
import java.io.File

class SignatureActivity : AppCompatActivity(), View.OnClickListener, SignatureCreationFragment.SignatureCreationListener {

    lateinit var recyclerView: RecyclerView
    lateinit var addButton: TextView
    lateinit var cancelButton: TextView

    /**
     * Replaced as a whole by refreshList rather than changed in place; the adapter reads it on
     * every call, so a new assignment plus notifyDataSetChanged is enough.
     */
    private lateinit var signatureFiles: List<File>
    private lateinit var adapter: SignaturesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        recyclerView = findViewById(R.id.recyclerView)
        addButton = findViewById(R.id.addButton)
        cancelButton = findViewById(R.id.cancelButton)

        // This has to be assigned before the adapter is attached, because getItemCount reads it as
        // soon as layout runs.
        signatureFiles = InternalFileManager.getInstance().getSignatureFiles(applicationContext)
        adapter = SignaturesAdapter()
        recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        addButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.addButton -> onCreateSignature()
            R.id.cancelButton -> onBackPressed()
        }
    }

    private fun onCreateSignature() {
        // Passing this activity as the listener makes a saved signature call onSignatureCreated,
        // which reloads the list.
        val frag = SignatureCreationFragment.getInstance(this)
        frag.show(supportFragmentManager, SignatureCreationFragment.FRAGMENT_TAG)
    }

    private fun refreshList() {
        signatureFiles = InternalFileManager.getInstance().getSignatureFiles(applicationContext)
        // The whole list is redrawn because a file may have been added or removed at any position.
        adapter.notifyDataSetChanged()
    }

    override fun onSignatureCreated() {
        refreshList()
    }

    private fun onDeleteSignature(file: File) {
        // The file is deleted only from the positive button; the negative button has no listener
        // and just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_sig_title))
            .setMessage(getString(R.string.delete_sig_message))
            .setPositiveButton(android.R.string.yes) {_, _ -> deleteSignature(file)}
            .setNegativeButton(android.R.string.no, null).show()
    }

    private fun deleteSignature(file: File) {
        // The file manager is given only the file name, not its full path.
        InternalFileManager.getInstance().deleteSignatureFile(applicationContext, file.name)
        refreshList()
    }

    private inner class SignatureViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        internal var signatureView: ImageView = itemView.findViewById(R.id.signatureView)
        internal var deleteView: ImageView = itemView.findViewById(R.id.deleteView)
    }

    private inner class SignaturesAdapter: RecyclerView.Adapter<SignatureViewHolder>() {
        override fun getItemCount(): Int {
            return signatureFiles.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignatureViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_signature, parent, false)

            return SignatureViewHolder(view)
        }

        override fun onBindViewHolder(holder: SignatureViewHolder, pos: Int) {
            val sig = signatureFiles[pos]

            val uri = Uri.fromFile(sig)
            // ImageView skips reloading when it is given a Uri equal to the one it already shows,
            // so a recycled holder is first reset to null to force this file to be read again.
            holder.signatureView.setImageURI(null)
            holder.signatureView.setImageURI(uri)
            holder.signatureView.isClickable = true
            // The result Intent carries only the file Uri in its data field.
            holder.signatureView.setOnClickListener {
                val intent = Intent()
                intent.data = uri
                setResult(RESULT_OK, intent)
                finish()
            }
            holder.deleteView.setOnClickListener {
                onDeleteSignature(sig)
            }
        }
    }
}
