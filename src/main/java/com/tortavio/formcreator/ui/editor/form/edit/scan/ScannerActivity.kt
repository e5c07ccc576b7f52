/*
 * Captures one photo with the camera app into a single file in the app's files folder, shows it,
 * and returns that file's path when Done is tapped. takePhoto clears the file and asks the camera
 * app to write into it, and onActivityResult decodes whatever is there. Done is disabled in
 * onCreate and turned on only once a photo has decoded. A first launch opens the camera at once,
 * but a recreation with saved state does not.
 */
package com.tortavio.formcreator.ui.editor.form.edit.scan

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.tortavio.formcreator.R
import java.io.File

/**
 * Takes a photo through the system camera app and returns it: the result's data is the absolute
 * path of the photo file, which the caller decodes.
 */
class ScannerActivity : AppCompatActivity() {

    /**
     * Every shot reuses this one file, so a new shot replaces the last; lazy because filesDir
     * needs the activity's context, which is not ready at construction.
     */
    private val photoFile by lazy { File(filesDir, "photo.jpg") }
    private lateinit var imageView: ImageView
    private lateinit var doneButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        imageView = findViewById(R.id.imageView)
        doneButton = findViewById(R.id.doneButton)
        findViewById<View>(R.id.cameraButton).setOnClickListener { takePhoto() }
        doneButton.setOnClickListener {
            // The plain absolute path travels as the result's Uri string, not a content URI, so
            // the caller must treat it as a file path.
            setResult(RESULT_OK, Intent().setData(Uri.parse(photoFile.absolutePath)))
            finish()
        }
        doneButton.isEnabled = false
        // Skipped when state is restored, so a recreation does not open the camera a second time.
        if (savedInstanceState == null) takePhoto()
    }

    private fun takePhoto() {
        // Removing the old photo first is what leaves no file behind when the next shot is not
        // saved.
        photoFile.delete()
        // The camera app cannot write to this app's private path directly, so it gets a content
        // URI from the provider with this authority, along with write permission through the flag.
        val uri = FileProvider.getUriForFile(this, "com.tortavio.formcreator.provider", photoFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.camera_required, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE_CAMERA || resultCode != RESULT_OK) return
        // A cancelled or failed shot leaves no decodable file, and Done stays off.
        val photo = BitmapFactory.decodeFile(photoFile.absolutePath) ?: return
        imageView.setImageBitmap(photo)
        doneButton.isEnabled = true
    }

    companion object {
        private const val REQUEST_CODE_CAMERA = 1
    }
}
