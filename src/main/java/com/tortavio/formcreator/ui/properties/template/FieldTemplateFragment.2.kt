package com.tortavio.formcreator.ui.properties.template

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileDescriptor
import java.io.IOException

class FieldTemplateFragment : Fragment(), View.OnClickListener, Observer<FieldTemplate>, PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {
    private lateinit var viewModel: FormViewModel
    private lateinit var fieldTemplateUi: FieldTemplateUi
    private lateinit var listenerTemplate: FieldTemplateFragmentListener

    private val compositeDisposable = CompositeDisposable()

    private lateinit var typeSpinner: Spinner
    private lateinit var loadingImageView: LoadingImageView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            834 -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    onImageSelected(selectedImage)
                }
            }
            835 -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    // The result carries a file path rather than a content uri
                    val uri = Uri.fromFile(File(selectedImage.toString()))
                    onImageSelected(uri)
                }
            }
            836 -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    onImageSelected(selectedImage)
                }
            }
        }
    }

    override fun onChanged(fieldTemplate: FieldTemplate?) {
        // Rebuilds only when the emitted template differs from the current UI copy, so an
        // unchanged emission does not reset the views.
        if (fieldTemplate != null && (!this::fieldTemplateUi.isInitialized || fieldTemplateUi != fieldTemplate.toFieldTemplateUi())) {
            fieldTemplateUi = fieldTemplate.toFieldTemplateUi()
            // Types 2, 3 and 4 get a placeholder icon; any other type leaves the image as it is.
            when (fieldTemplateUi.type) {
                2 -> loadingImageView.setImageResource(R.mipmap.ic_image)
                3 -> loadingImageView.setImageResource(R.mipmap.ic_photo)
                4 -> loadingImageView.setImageResource(R.mipmap.ic_signature)
            }
            setupViews()
        }
    }


    override fun onResume() {
        setUpSpinnerListener()
        super.onResume()
    }

    override fun onPause() {
        typeSpinner.onItemSelectedListener = null
        super.onPause()
    }

    interface FieldTemplateFragmentListener {
        fun onProgressChanged(inProgress: Boolean)
    }

    companion object {
        private const val PAGE_ID = "pageId"
        private const val FIELD_ID = "fieldId"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val IMAGE_QUALITY = "imageQuality"

        /**
         * The listener is kept in a field, not in the arguments bundle, so a fragment recreated
         * from its arguments has none assigned.
         */
        fun instance(pageId: Long, fieldId: Long, backgroundColor: Int, imageQuality: Int, listenerTemplate: FieldTemplateFragmentListener): FieldTemplateFragment {
            val cf = FieldTemplateFragment()
            val always = Bundle()
            always.putLong(PAGE_ID, pageId)
            always.putLong(FIELD_ID, fieldId)
            always.putInt(BACKGROUND_COLOR, backgroundColor)
            always.putInt(IMAGE_QUALITY, imageQuality)
            cf.arguments = always
            cf.listenerTemplate = listenerTemplate
            return cf
        }
    }

    private fun onImageSelected(uri: Uri) {
        // Returns early when detached, so requireActivity below cannot throw.
        activity ?: return
        loadingImageView.state = LoadingImageView.State.LOADING
        val activity = requireActivity()
        try {
            // Runs setUpSpinnerListener whenever no listener has been assigned, before the
            // listener is used on the next line.
            if (!this::listenerTemplate.isInitialized) {
                setUpSpinnerListener()
            }
            listenerTemplate.onProgressChanged(true)
            // Runs on the io thread in this order: decode the bitmap, delete the previous image,
            // name the new one with the current time in milliseconds, store the record, then write
            // the file.
            val single = Single.create<Bitmap> { emitter ->
                val bitmap = getBitmapFromUri(uri)
                if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
                    InternalFileManager.getInstance().deleteImage(activity.applicationContext, fieldTemplateUi.data)
                }
                fieldTemplateUi.data = System.currentTimeMillis().toString()
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                // Anything thrown inside create, including this !! on missing arguments, reaches
                // the error handler and ends in FAILED.
                InternalFileManager.getInstance().saveImage(activity.applicationContext, fieldTemplateUi.data, bitmap, arguments?.getInt(IMAGE_QUALITY)!!)
                emitter.onSuccess(bitmap)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            compositeDisposable.add(single.subscribe({ bitmap: Bitmap ->
                loadingImageView.state = LoadingImageView.State.LOADED
                loadingImageView.setImageBitmap(bitmap)
                listenerTemplate.onProgressChanged(false)
            }) { throwable: Throwable? ->
                listenerTemplate.onProgressChanged(false)
                loadingImageView.state = LoadingImageView.State.FAILED
            }
            )
        } catch (e: Exception) {
            loadingImageView.state = LoadingImageView.State.FAILED
            Log.e("", "", e)
        }
    }

    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri): Bitmap {
        // Throws if the resolver returns null; a stream that cannot be decoded also throws on the
        // non-null assignment below.
        val parcelFileDescriptor: ParcelFileDescriptor = requireActivity().contentResolver.openFileDescriptor(uri, "r")!!
        val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
        val image: Bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        return image
    }

}
