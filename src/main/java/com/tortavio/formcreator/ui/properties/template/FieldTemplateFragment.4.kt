package com.tortavio.formcreator.ui.properties.template

import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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

/**
 * Editor screen for one field template; it keeps several UI listener roles in one class so they
 * can share the widget references below.
 */
class FieldTemplateFragment : Fragment(), View.OnClickListener,
    Observer<FieldTemplate>, PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {
    private lateinit var viewModel: FormViewModel
    /**
     * Holds the save-and-relayout chains started from the type spinner, so they can be disposed
     * together.
     */
    private val compositeDisposable = CompositeDisposable()

    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var fieldPreviewFlipper: ViewFlipper
    private lateinit var typeSpinner: Spinner
    private lateinit var typeLabel: TextView
    private lateinit var maxSize: CheckBox
    private lateinit var textAlignmentLabelRadioGroup: View
    private lateinit var textAlignmentLabel: View
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var sizeLabel: TextView
    private lateinit var sizeValue: TextView
    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var dividerSizeValue: TextView
    private lateinit var hintField: View
    private lateinit var labelField: View
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var labelTextValue: TextView
    /**
     * Edited in place and turned into a FieldTemplate on every save, so the in-memory copy always
     * carries the latest selection.
     */
    private lateinit var fieldTemplateUi : FieldTemplateUi

    // Saves the selected type, then adapts the controls and previews to it.
    private fun setUpSpinnerListener() {
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Read before the Completable runs, because that Completable overwrites
                // fieldTemplateUi.type; the image branches compare against this old value to
                // decide whether to discard the stored image.
                val previousType = fieldTemplateUi.type
                // The type is assigned and saved on the io scheduler, and the layout only changes
                // on the main thread after the save completes. If the save throws,
                // fieldTemplateUi.type already holds the new position, but the error handler only
                // prints it and the layout stays as it was.
                compositeDisposable.add(
                    Completable.create { emitter ->
                        fieldTemplateUi.type = position
                        viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // The spinner position is stored directly as the type code, so the
                            // order of the spinner entries must match these branches: 0 and 1
                            // text, 2 image, 3 photo, 4 signature, 5 divider, 6 the remaining
                            // kind.
                            when (position) {
                                0 -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    // The two seek bars swap with INVISIBLE rather than GONE, so
                                    // the size row keeps its space whichever bar is shown.
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    // A template with a parent cannot change its type from here,
                                    // so the type selector is hidden for it.
                                    if (fieldTemplateUi.parentId == null) {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.VISIBLE
                                        typeLabel.visibility = View.VISIBLE
                                    } else {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.GONE
                                        typeLabel.visibility = View.GONE
                                    }
                                    labelField.visibility = View.VISIBLE
                                    hintField.visibility = View.VISIBLE
                                    labelTextValue.text = fieldTemplateUi.stringValue
                                    // Text type 0 uses the first child of both preview flippers
                                    // and keeps the label field. Type 1 uses the second text
                                    // preview and hides the label.
                                    fieldPreviewFlipper.displayedChild = 0
                                    textPreviewViewFlipper.displayedChild = 0
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    // The size bar starts at zero while sizes start at 5, so size
                                    // 12 gives progress 7 and the label shows 12 again.
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    // The previews take the stored size, not the seek bar
                                    // progress.
                                    setPreviewsTextSize(fieldTemplateUi.size)
                                }
                                1 -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldTemplateUi.parentId == null) {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.VISIBLE
                                        typeLabel.visibility = View.VISIBLE
                                    } else {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.GONE
                                        typeLabel.visibility = View.GONE
                                    }
                                    labelField.visibility = View.GONE
                                    hintField.visibility = View.VISIBLE
                                    fieldPreviewFlipper.displayedChild = 0
                                    textPreviewViewFlipper.displayedChild = 1
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewsTextSize(fieldTemplateUi.size)
                                }
                                // The three image-like types share one preview child and differ
                                // only in their placeholder icon.
                                2 -> { //image
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldTemplateUi.parentId == null) {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        maxSize.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.VISIBLE
                                        typeLabel.visibility = View.VISIBLE
                                    } else {
                                        // A child image field shows no alignment controls and no
                                        // maxSize option, unlike a text child, which keeps its
                                        // alignment.
                                        textAlignmentLabelRadioGroup.visibility = View.GONE
                                        textAlignmentLabel.visibility = View.GONE
                                        maxSize.visibility = View.GONE
                                        typeSpinner.visibility = View.GONE
                                        typeLabel.visibility = View.GONE
                                    }
                                    fieldPreviewFlipper.displayedChild = 1
                                    setPreviewAlignment(fieldTemplateUi)
                                    // When booleanValue is true the size controls stay visible but
                                    // disabled, for image, photo and signature alike.
                                    sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
                                    sizeValue.isEnabled = !fieldTemplateUi.booleanValue
                                    // Reselecting the same type keeps the stored image. Only a
                                    // switch from another type deletes it and shows this type's
                                    // placeholder icon in FAILED state.
                                    if (previousType != 2) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_image)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                3 -> { //photo
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldTemplateUi.parentId == null) {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        maxSize.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.VISIBLE
                                        typeLabel.visibility = View.VISIBLE
                                    } else {
                                        textAlignmentLabelRadioGroup.visibility = View.GONE
                                        textAlignmentLabel.visibility = View.GONE
                                        maxSize.visibility = View.GONE
                                        typeSpinner.visibility = View.GONE
                                        typeLabel.visibility = View.GONE
                                    }
                                    fieldPreviewFlipper.displayedChild = 1
                                    setPreviewAlignment(fieldTemplateUi)
                                    sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
                                    sizeValue.isEnabled = !fieldTemplateUi.booleanValue
                                    // Same rule as for images: only a switch from another type
                                    // deletes the stored picture.
                                    if (previousType != 3) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_photo)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                4 -> { //signature
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldTemplateUi.parentId == null) {
                                        textAlignmentLabelRadioGroup.visibility = View.VISIBLE
                                        textAlignmentLabel.visibility = View.VISIBLE
                                        maxSize.visibility = View.VISIBLE
                                        typeSpinner.visibility = View.VISIBLE
                                        typeLabel.visibility = View.VISIBLE
                                    } else {
                                        textAlignmentLabelRadioGroup.visibility = View.GONE
                                        textAlignmentLabel.visibility = View.GONE
                                        maxSize.visibility = View.GONE
                                        typeSpinner.visibility = View.GONE
                                        typeLabel.visibility = View.GONE
                                    }
                                    fieldPreviewFlipper.displayedChild = 1
                                    setPreviewAlignment(fieldTemplateUi)
                                    sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
                                    sizeValue.isEnabled = !fieldTemplateUi.booleanValue
                                    // Same rule as for images: only a switch from another type
                                    // deletes the stored signature.
                                    if (previousType != 4) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_signature)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                // The divider type ignores parentId: the type selector is always
                                // shown, and the label, hint and alignment controls are always
                                // hidden.
                                5 -> { //divider
                                    typeSpinner.visibility = View.VISIBLE
                                    typeLabel.visibility = View.VISIBLE
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.VISIBLE
                                    sizeSeekBar.visibility = View.INVISIBLE
                                    dividerSizeValue.visibility = View.VISIBLE
                                    sizeValue.visibility = View.INVISIBLE
                                    textAlignmentLabelRadioGroup.visibility = View.GONE
                                    textAlignmentLabel.visibility = View.GONE
                                    labelField.visibility = View.GONE
                                    hintField.visibility = View.GONE
                                    fieldPreviewFlipper.displayedChild = 2
                                    maxSize.visibility = View.GONE
                                    // Re-enables the hidden size bar, so a disable left over from
                                    // an image type's booleanValue does not persist.
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    // For example, a divider size of 3 gives progress 2, and the
                                    // label below adds the 1 back.
                                    dividerSizeSeekBar.progress =
                                        fieldTemplateUi.size - 1 //seek bar starts at zero, divider size at one
                                    dividerSizeValue.text =
                                        (dividerSizeSeekBar.progress + 1).toString()
                                    setDividerSize()
                                }
                                // Type 6 has no size at all, so every size control is GONE. The
                                // label, hint and text preview are not touched here and keep
                                // whatever the previous type set.
                                6 -> {
                                    typeSpinner.visibility = View.VISIBLE
                                    typeLabel.visibility = View.VISIBLE
                                    sizeLabel.visibility = View.GONE
                                    dividerSizeSeekBar.visibility = View.GONE
                                    sizeSeekBar.visibility = View.GONE
                                    dividerSizeValue.visibility = View.GONE
                                    sizeValue.visibility = View.GONE
                                    textAlignmentLabelRadioGroup.visibility = View.GONE
                                    textAlignmentLabel.visibility = View.GONE
                                    fieldPreviewFlipper.displayedChild = 3
                                    maxSize.visibility = View.GONE

                                }
                            }
                        },
                        { it.printStackTrace() }
                    )
                )
            }

            // Nothing is saved when the selection is cleared; the template keeps its last type.
            override fun onNothingSelected(parent: AdapterView<*>) = Unit
        }
    }

}
