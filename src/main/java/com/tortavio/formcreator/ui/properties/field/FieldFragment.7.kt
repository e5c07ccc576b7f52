package com.tortavio.formcreator.ui.properties.field

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tortavio.color_lib.ColorPanelView
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class FieldFragment : Fragment(), View.OnClickListener, Observer<Field>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    companion object {
        private const val PAGE_ID: String = "pageId"
        private const val FIELD_ID: String = "fieldId"
        private const val BACKGROUND_COLOR: String = "backgroundColor"
        private const val IMAGE_QUALITY: String = "imageQuality"
        private const val IS_NEW: String = "isNew"

        fun instance(
            pageId : Long,
            fieldId: Long,
            backgroundColor: Int,
            imageQuality: Int,
            listener: FieldFragmentListener,
            isNew: Boolean = false
        ): FieldFragment {
            val fragment = FieldFragment()
            val bundle = Bundle()
            bundle.putLong(PAGE_ID, pageId)
            bundle.putLong(FIELD_ID, fieldId)
            bundle.putInt(BACKGROUND_COLOR, backgroundColor)
            bundle.putInt(IMAGE_QUALITY, imageQuality)
            bundle.putBoolean(IS_NEW, isNew)
            fragment.arguments = bundle
            // The listener is kept only on this instance, not in the arguments, so a fragment the
            // system recreates from saved state has a null listener.
            fragment.listener = listener
            return fragment
        }
    }

    private var pageId : Long? = null
    private var listener : FieldFragmentListener? = null
    private lateinit var fieldUi: FieldUi
    private lateinit var viewModel: FormViewModel

    /* View variables */
    private lateinit var divider: View

    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView

    private lateinit var paddingLayout: RelativeLayout
    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var loadingImageView: LoadingImageView
    private val previewViews: ArrayList<View> = ArrayList()
    private val compositeDisposable = CompositeDisposable()

    private fun addChildField(fieldType: Int, intValue: Int) {
        // pageId must be set before this runs; the !! throws otherwise. Views are rebuilt only
        // after the insert succeeds, on the main thread.
        compositeDisposable.add(viewModel.createNewChildField(
            pageId!!, fieldType,
            intValue, fieldUi.fieldId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setupViews()
            }, {
                it.printStackTrace()
            }))
    }

    private fun removeChildField(intValue: Int) {
        // Views are rebuilt only after the delete succeeds; a failure is just logged and leaves
        // the views unchanged.
        compositeDisposable.add(viewModel.deleteChildField(fieldUi.fieldId, intValue)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setupViews()
            }, {
                it.printStackTrace()
            }))
    }

    /*Preview methods*/
    private fun setPadding(view: View){
        // The field's margin values are applied as padding on the preview views.
        view.setPadding(
            fieldUi.marginStart,
            fieldUi.marginTop,
            fieldUi.marginEnd,
            fieldUi.marginBottom
        )
    }

    private fun setPreviewsStyle(typeFace : Int){
        (previewViews[0] as TextView)
            .also {
                it.setTypeface(null, typeFace)
            }

        (previewViews[1] as TextView)
            .also {
                it.setTypeface(null, typeFace)
            }
    }

    private fun setPreviewsTextSize(size: Int) {
        (previewViews[0] as TextView)
            .also {
                it.textSize = size.toFloat()
            }
        (previewViews[1] as TextView)
            .also {
                it.textSize = size.toFloat()
            }
    }

    private fun setPreviewsTextColor(color: Int){
        (previewViews[0] as TextView)
            .also {
                it.setTextColor(color)
            }

        (previewViews[1] as TextView)
            .also {
                it.setTextColor(color)
            }
        // The divider takes the text color, so both pickers stay in step.
        divider.setBackgroundColor(color)
    }

    private fun setPreviewsPadding() {
        setPadding(previewViews[0])
        setPadding(previewViews[1])
        setPadding(loadingImageView)
        setPadding(paddingLayout)
    }

    private fun setPreviewsBgColor(color: Int) {
        (previewViews[0] as TextView)
            .also {
                it.setBackgroundColor(color)
            }

        (previewViews[1] as TextView)
            .also {
                it.setBackgroundColor(color)
            }

        textPreviewViewFlipper.setBackgroundColor(color)
    }

    /*end region preview methods*/

    /*Color picker options*/
    override fun onColorSelected(dialogId: Int, color: Int) {
        colorValue.setColor(color)
        dividerColorValue.setColor(color)
        setPreviewsTextColor(color)
        // fieldUi is updated before toField() so the saved row carries the new color.
        fieldUi.color = color
        // The database write runs on the io scheduler, off the main thread.
        compositeDisposable.add(Completable.create {
            viewModel.updateField(fieldUi.toField())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({},{
                it.printStackTrace()
            }))
    }

    override fun onDialogDismissed(dialogId: Int) {

    }

    private fun setDividerSize() {
        // The divider's height is fieldUi.size in pixels, at full parent width.
        divider.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fieldUi.size)
    }

    private fun setPreviewAlignment(fieldUi: FieldUi){
        val alignment = fieldUi.alignment

        // Only 0, 1 and 2 map to a gravity; any other stored value leaves the preview with no
        // gravity.
        val iAlignment = when (alignment){
            0 -> Gravity.START
            1 -> Gravity.CENTER_HORIZONTAL
            2 -> Gravity.END
            else -> Gravity.NO_GRAVITY
        }

        val textLayoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        textLayoutParams.gravity = iAlignment

        // A full-width image keeps its aspect by wrapping its height
        val fullWidthImage = isImage() && fieldUi.booleanValue
        // A fixed-size image is a square ten times fieldUi.size in pixels, e.g. size 12 gives a
        // 120 x 120 box.
        val width = if (fullWidthImage) FrameLayout.LayoutParams.MATCH_PARENT else fieldUi.size * 10
        val height = if (fullWidthImage) FrameLayout.LayoutParams.WRAP_CONTENT else fieldUi.size * 10
        val imageLayoutParams =
            FrameLayout.LayoutParams(
                width,
                height
            )
        imageLayoutParams.gravity = iAlignment

        // Only the view with id imageView takes the image params; every other preview view takes
        // the wrap-content text params.
        previewViews.forEach { v ->
            if (v.id == R.id.imageView) {
                v.layoutParams = imageLayoutParams
            } else {
                v.layoutParams = textLayoutParams
            }
        }
    }

    /*end region of alignment,padding and color variable changes*/

    interface FieldFragmentListener{
        fun onProgressChanged(inProgress: Boolean)
    }

    override fun onDestroy() {
        // Clearing drops pending subscriptions so their callbacks don't touch views after destroy.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
