package com.tortavio.formcreator.ui.properties.field

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException

class FieldFragment : Fragment(), View.OnClickListener,
    Observer<Field?>, PopupMenu.OnMenuItemClickListener,
    ColorPickerDialogListener {

    private lateinit var viewModel: FormViewModel
    private var pageId: Long? = null
    private lateinit var fieldUi: FieldUi
    private lateinit var typeSpinner: Spinner

    private val compositeDisposable = CompositeDisposable()
    private lateinit var listener: FieldFragmentListener
    private lateinit var loadingImageView: LoadingImageView


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pageId = arguments?.getLong("pageId")
        // With no arguments bundle, fieldId is -1 and no field is observed.
        val fieldId = arguments?.getLong("fieldId") ?: -1L
        if (fieldId != -1L) {
            // The activity is the lifecycle owner, so this observation follows the activity's
            // lifecycle, not the fragment's.
            viewModel.getField(fieldId).observe(this.activity as LifecycleOwner, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            834 -> {
                // Cancelled results, and results without data, are ignored.
                if (RESULT_OK == resultCode && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        onImageSelected(uri)
                    }
                }
            }
            835 -> {
                if (RESULT_OK == resultCode && data != null) {
                    // the returned data holds a file path rather than a content uri
                    val file = data.data
                    if (file != null) {
                        onImageSelected(Uri.fromFile(File(file.toString())))
                    }
                }
            }
            836 -> {
                if (RESULT_OK == resultCode && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        onImageSelected(uri)
                    }
                }
            }
        }
    }

    override fun onChanged(field: Field?) {
        // An emission equal to the current fieldUi is ignored, so the views are not rebuilt and a
        // loaded image is not replaced by the placeholder icon.
        if(field == null || (::fieldUi.isInitialized && fieldUi == field.toFieldUi())){
            return
        }
        fieldUi = field.toFieldUi()
        when(fieldUi.type){
            3 ->{
                loadingImageView.setImageResource(R.mipmap.ic_photo)
            }
            2 -> {
                loadingImageView.setImageResource(R.mipmap.ic_image)
            }
            4 -> {
                loadingImageView.setImageResource(R.mipmap.ic_signature)
            }
        }
        setupViews()
    }

    override fun onResume() {
        // The spinner listener is attached only while the fragment is resumed and is removed in
        // onPause.
        setUpSpinnerListener()
        super.onResume()
    }

    override fun onPause() {
        typeSpinner.onItemSelectedListener = null
        super.onPause()
    }

    private fun onImageSelected(uri: Uri) {
        if (activity == null) {
            return
        }
        loadingImageView.setState(LoadingImageView.State.LOADING)
        val activity = requireActivity()
        try {
            // onActivityResult can arrive before onResume, so listener may not be set yet at this
            // point.
            if(!::listener.isInitialized){
                setUpSpinnerListener()
            }
            listener.onProgressChanged(true)

            // The decode, delete, update and save steps run on the io scheduler, and the result
            // comes back on the main thread, where the view calls are made.
            val imgObservable = Single.create<Bitmap> { emitter ->
                val bitmap = getBitmapFromUri(uri)
                // if there is an image previous in this field, delete it
                if (!TextUtils.isEmpty(fieldUi.data)) {
                    // The old image must be deleted before fieldUi.data is overwritten, because
                    // after that its file name is lost.
                    InternalFileManager.getInstance().deleteImage(
                        activity.applicationContext, fieldUi.data)
                }

                // prepare a new file for saving the image.
                fieldUi.data = System.currentTimeMillis().toString()
                viewModel.updateField(fieldUi.toField())
                // run the saving file
                InternalFileManager.getInstance().saveImage(
                    activity.applicationContext, fieldUi.data, bitmap,
                    arguments?.getInt("imageQuality")!!)
                emitter.onSuccess(bitmap)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            compositeDisposable.add(imgObservable.subscribe({
                // onSuccess
                loadingImageView.setState(LoadingImageView.State.LOADED)
                loadingImageView.setImageBitmap(it)
                listener.onProgressChanged(false)
            }, {
                // onError
                listener.onProgressChanged(false)
                loadingImageView.setState(LoadingImageView.State.FAILED)
            }))
        } catch (e: Exception) {
            loadingImageView.setState(LoadingImageView.State.FAILED)
            Log.e("", "", e)
        }
    }



    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri): Bitmap {
        val parcelFileDescriptor = requireActivity().contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        // The descriptor is closed only after the bitmap has been decoded from it.
        parcelFileDescriptor.close()
        return image
    }

    interface FieldFragmentListener {
        fun onProgressChanged(inProgress: Boolean)
    }

}
