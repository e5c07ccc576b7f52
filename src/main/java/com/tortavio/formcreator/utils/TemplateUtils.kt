/*
 * Saves form templates as files and loads them back. Saving turns a FormTemplateUi into JSON with
 * Gson, then encodes its UTF-8 bytes as Base64 text. It writes into a templates folder under the
 * PDF folder path. Loading reverses the same two steps, reading either a File or a content Uri
 * taken from an incoming intent. Each operation is wrapped in an RxJava Single.create, so nothing
 * is read or written until subscription, and the work runs on whatever scheduler the subscriber
 * chooses.
 */
package com.tortavio.formcreator.utils

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.util.Base64

import com.tortavio.formcreator.database.FormTemplateUi
import com.google.gson.Gson

import io.reactivex.Single

import java.io.File
import java.io.IOException

class TemplateUtils {

    private fun getTemplatesFolderPath(context: Context): String {
        val templatesDirectory = File(FileUtils.getPdfFolderPath(context), FileUtils.TEMPLATES_FOLDER)
        if (!templatesDirectory.exists())
            templatesDirectory.mkdirs()
        return templatesDirectory.absolutePath
    }

    @Throws(IOException::class)
    fun saveTemplateFile(context: Context, formTemplateUi: FormTemplateUi): Single<File> {
        // Exceptions thrown inside this block, such as an IOException from createNewFile, reach
        // the subscriber through onError.
        return Single.create { emitter ->
            val gson = Gson()
            val json: String = gson.toJson(formTemplateUi)
            // An empty name falls back to a fixed default file name.
            val templateName = if (formTemplateUi.name.isNotEmpty()) formTemplateUi.name else "FormCreatorTemplate"
            val templatesFolder = File(getTemplatesFolderPath(context))
            val file = File(templatesFolder, "$templateName.${FileUtils.TEMPLATE_FILE_EXTENSION}")
            // A name such as "../x" resolves outside the folder. Comparing canonical paths, with a
            // trailing separator added, rejects it, and also rejects names resolving to the folder
            // itself or to a sibling sharing its prefix.
            if (!file.canonicalPath.startsWith(templatesFolder.canonicalPath + File.separator)) {
                emitter.onError(IOException("Invalid template name"))
                return@create
            }
            // Deleting first means a template with the same name is replaced.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            val data: ByteArray = json.toByteArray(charset("UTF-8"))
            // Base64.DEFAULT wraps its output into lines of 76 characters, and decoding with
            // DEFAULT accepts those line breaks.
            val base64: String = Base64.encodeToString(data, Base64.DEFAULT)
            file.writeBytes(base64.toByteArray())
            emitter.onSuccess(file)
        }
    }

    @Throws(IOException::class)
    fun openTemplateFile(file: File): Single<FormTemplateUi> {
        return Single.create { emitter ->
            val base64EncodedData = file.readBytes()
            // Malformed Base64 makes decode throw IllegalArgumentException, which reaches the
            // subscriber through onError.
            val data: ByteArray = Base64.decode(String(base64EncodedData), Base64.DEFAULT)
            val json = String(data, charset("UTF-8"))
            val gson = Gson()
            val templateUi = gson.fromJson(json, FormTemplateUi::class.java)

            emitter.onSuccess(templateUi)
        }
    }

    fun openUri(newIntent: Intent, contentResolver: ContentResolver): Single<FormTemplateUi>? {
        var uri: Uri? = newIntent.data
        // The intent's data is checked first, then the EXTRA_STREAM extra; when neither holds a
        // Uri, null is returned and no Single is built.
        if (uri == null) uri = newIntent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        return if (uri != null) handleUri(uri, contentResolver) else null
    }

    fun handleUri(uri: Uri, contentResolver: ContentResolver): Single<FormTemplateUi> {
        return Single.create { emitter ->
            val inputStream = contentResolver.openInputStream(uri)
            // A null stream from the resolver is reported as an error instead of being parsed.
            if (inputStream != null) {
                // use closes the stream after the whole file has been read into memory.
                val base64EncodedData = inputStream.use { it.readBytes() }
                val data: ByteArray = Base64.decode(String(base64EncodedData), Base64.DEFAULT)
                val json = String(data, charset("UTF-8"))
                val gson = Gson()
                val templateUi = gson.fromJson(json, FormTemplateUi::class.java)
                emitter.onSuccess(templateUi)
            } else {
                emitter.onError(RuntimeException("Failed to read file"))
            }
        }
    }
}
