/*
 * Reads, writes and deletes PNG files in two subfolders of the app's internal files directory:
 * form images named by the caller, and signatures named by a timestamp. Every path goes through a
 * folder getter that creates its folder when it is missing, so callers never have to create it
 * first. Form images are stored as the given name plus ".png", so saveImage, loadImage and
 * deleteImage take the name without an extension. deleteSignatureFile instead takes the full file
 * name, as found in getSignatureFiles. A shared instance is exposed through the companion object.
 */
package com.tortavio.formcreator.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class InternalFileManager {

    fun logFiles(context: Context) {
        getInternalFormsFolder(context)?.listFiles()?.forEach { file ->
        }
        getInternalSignaturesFolder(context).listFiles()?.forEach { file ->
        }
    }

    fun loadImage(context: Context, name: String): Bitmap? {
        val file = File(getInternalFormsFolder(context), "$name.png")
        val options = BitmapFactory.Options()
        // ARGB_8888 asks the decoder for four bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        var bitmap: Bitmap? = null
        try {
            // use closes the stream even if decoding throws; decodeStream returns null when the
            // file holds no decodable image.
            bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
        } catch (ex: FileNotFoundException) {
            // a missing image yields null
        }
        return bitmap
    }

    fun deleteImage(context: Context, name: String): Boolean {
        val file = File(getInternalFormsFolder(context), "$name.png")
        // Returns false both when the file is absent and when the deletion fails.
        return if (file.exists()) {
            file.delete()
        }
        else false
    }

    @Throws(IOException::class)
    fun saveImage(context: Context, name: String, image: Bitmap, quality: Int) {
        storeImage(File(getInternalFormsFolder(context), "$name.png"), image, quality)
    }

    @Throws(IOException::class)
    private fun storeImage(file: File, image: Bitmap, quality: Int) {
        // FileOutputStream truncates an existing file, so saving under the same name overwrites
        // it; PNG is lossless, so compress ignores quality.
        FileOutputStream(file).use { out ->
            image.compress(Bitmap.CompressFormat.PNG, quality, out)
        }
    }

    private fun getInternalFormsFolder(context: Context): File {
        // mkdirs also creates any missing parent folders.
        val imageDirectory = File(context.filesDir.absolutePath, "forms")
        if (!imageDirectory.exists())
            imageDirectory.mkdirs()
        return imageDirectory
    }

    private fun getInternalSignaturesFolder(context: Context): File {
        val imageDirectory = File(context.filesDir.absolutePath, "signatures")
        if (!imageDirectory.exists())
            imageDirectory.mkdirs()
        return imageDirectory
    }

    fun getSignatureFiles(context: Context): List<File> {
        val files = arrayListOf<File>()
        // The files come back in whatever order the file system lists them, with no sorting.
        getInternalSignaturesFolder(context).listFiles().apply {
            files.addAll(this)
        }
        return files
    }

    // Saves the signature bitmap as a PNG and returns its file Uri, or null on failure
    fun storeSignatureInLocalFolder(context: Context, bitmap: Bitmap): Uri? {
        val file = getSignatureFile(context)
        try {
            var stream: FileOutputStream? = null
            try {
                // The inner finally closes the stream whether or not compress throws, and it
                // swallows close failures.
                stream = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                }
            }
            return Uri.fromFile(file)
        } catch (e: Exception) {
            return null
        }
    }

    private fun getSignatureFile(context: Context): File {
        // For example, a clock reading of 1234 ms gives s1234.png.
        val name = "s${System.currentTimeMillis()}.png"
        return File(getInternalSignaturesFolder(context), name)
    }

    fun deleteSignatureFile(context: Context, name: String): Boolean {
        val file = File(getInternalSignaturesFolder(context), name)
        return if (file.exists()) {
            file.delete()
        }
        else false
    }

    companion object {
        @JvmField
        val instance: InternalFileManager = InternalFileManager()

        fun getInstance() = instance
    }
}
