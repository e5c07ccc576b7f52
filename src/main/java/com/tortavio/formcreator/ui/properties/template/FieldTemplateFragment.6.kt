package com.tortavio.formcreator.ui.properties.template

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FieldTemplateFragment : Fragment(), View.OnClickListener,
        Observer<FieldTemplate>, PopupMenu.OnMenuItemClickListener,
        ColorPickerDialogListener {

    private val previewViews = arrayListOf<View>()
    private var pageId: Long? = null

    private lateinit var fieldTemplateUi: FieldTemplateUi
    private lateinit var viewModel: FormViewModel

    private val compositeDisposable = CompositeDisposable()

    private var listenerTemplate: FieldTemplateFragmentListener? = null

    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var paddingLayout: RelativeLayout
    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var divider: View

    companion object {
        fun instance(pageId: Long,
                     fieldId: Long,
                     backgroundColor: Int,
                     imageQuality: Int,
                     listenerTemplate: FieldTemplateFragmentListener): FieldTemplateFragment {
            val fragment = FieldTemplateFragment()
            val args = Bundle()
            // These keys must match the ones used to read the arguments back.
            args.putLong("pageId", pageId)
            args.putLong("fieldId", fieldId)
            args.putInt("backgroundColor", backgroundColor)
            args.putInt("imageQuality", imageQuality)
            fragment.arguments = args
            fragment.listenerTemplate = listenerTemplate
            return fragment
        }
    }

    private fun addChildField(fieldType: Int, randomId: Int) {
        // pageId must be set before a child is added, or the !! throws.
        compositeDisposable.add(viewModel.createNewChildFieldTemplate(pageId!!, fieldType, randomId, fieldTemplateUi.fieldId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({setupViews()}, {e -> e.printStackTrace()}))
    }

    private fun removeChildField(childFieldId:Int) {
        compositeDisposable.add(viewModel.deleteChildFieldTemplate(fieldTemplateUi.fieldId, childFieldId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({setupViews()}, {e -> e.printStackTrace()}))
    }

    private fun setPadding(view: View) {
        view.setPadding(fieldTemplateUi.marginStart,
                        fieldTemplateUi.marginTop,
                        fieldTemplateUi.marginEnd,
                        fieldTemplateUi.marginBottom)
    }

    /**
     * These setters assume previewViews holds at least two views and that the first two are
     * TextViews; otherwise indexing or the casts throw.
     */
    private fun setPreviewsStyle(style: Int) {
        (previewViews[0] as TextView).setTypeface(null, style)
        (previewViews[1] as TextView).setTypeface(null, style)
    }

    private fun setPreviewsTextSize(size: Int) {
        (previewViews[0] as TextView).textSize = size.toFloat()
        (previewViews[1] as TextView).textSize = size.toFloat()
    }

    private fun setPreviewsTextColor(color: Int) {
        (previewViews[0] as TextView).setTextColor(color)
        (previewViews[1] as TextView).setTextColor(color)
        divider.setBackgroundColor(color)
    }

    /**
     * The template margins are applied as padding, so the previews show spacing inside their own
     * bounds.
     */
    private fun setPreviewsPadding() {
        setPadding(previewViews[0])
        setPadding(previewViews[1])
        setPadding(loadingImageView)
        setPadding(paddingLayout)
    }

    private fun setPreviewsBgColor(color: Int) {
        (previewViews[0] as TextView).setBackgroundColor(color)
        (previewViews[1] as TextView).setBackgroundColor(color)
        textPreviewViewFlipper.setBackgroundColor(color)
    }

    override fun onDialogDismissed(dialogId: Int) { }

    /**
     * Both colour panels and the previews update at once; the database write then runs on the io
     * thread.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        colorValue.color = color
        dividerColorValue.color = color
        setPreviewsTextColor(color)
        fieldTemplateUi.color = color
        compositeDisposable.add(Completable.create{
            viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe())
    }

    private fun setDividerSize() {
        // The divider reuses size as its height in pixels, while the image preview scales the same
        // value by ten.
        divider.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fieldTemplateUi.size)
    }

    private fun setPreviewAlignment(fieldTemplateUi: FieldTemplateUi) {
        // 0 = start, 1 = center, 2 = end
        val alignment: Int
        when (fieldTemplateUi.alignment) {
            0 -> {
                alignment = Gravity.START
            }

            1 -> {
                alignment = Gravity.CENTER_HORIZONTAL
            }

            2 -> {
                alignment = Gravity.END
            }
            else -> {
                // Alignment values outside 0..2 fall back to no gravity instead of failing.
                alignment = Gravity.NO_GRAVITY
            }
        }

        // This one params object is given to every non-image preview, so a change to it reaches
        // all of them.
        val wrapContentLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wrapContentLayoutParams.gravity = alignment

        var imageViewLayoutParams: FrameLayout.LayoutParams
        // A flagged image fills the width and keeps its own height. Otherwise it is a square of
        // ten times size in pixels, so a size of 12 gives 120 x 120.
        if (isImage() && fieldTemplateUi.booleanValue)
            imageViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        else
            imageViewLayoutParams = FrameLayout.LayoutParams(fieldTemplateUi.size*10,
                fieldTemplateUi.size*10)

        imageViewLayoutParams.gravity = alignment

        for (view in previewViews)
            if (view.id == R.id.imageView)
                view.layoutParams = imageViewLayoutParams
            else
                view.layoutParams = wrapContentLayoutParams
    }


    override fun onDestroy() {
        // Clearing drops pending subscriptions so their setupViews callbacks do not run on a
        // destroyed fragment.
        compositeDisposable.clear()

        super.onDestroy()
    }

    interface FieldTemplateFragmentListener {
        fun onProgressChanged(inProgress: Boolean)
    }
}
