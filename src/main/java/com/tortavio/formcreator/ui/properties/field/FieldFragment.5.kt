package com.tortavio.formcreator.ui.properties.field

import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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

class FieldFragment : Fragment(), View.OnClickListener, Observer<Field>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    private lateinit var fieldUi: FieldUi
    private lateinit var viewModel: FormViewModel
    private lateinit var typeLabel: TextView
    private lateinit var typeSpinner: Spinner
    private lateinit var sizeLabel: TextView
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var maxSize: CheckBox
    private lateinit var sizeValue: TextView
    private lateinit var textAlignmentLabel: View
    private lateinit var textLayout: View
    private lateinit var textTextLayout: View
    private lateinit var textAlignmentLabelRadioGroup: View
    private lateinit var fieldPreviewFlipper: ViewFlipper
    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var labelTextValue: TextView
    private lateinit var textTextValue: EditText
    private lateinit var labelField: View
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var dividerSizeValue: TextView
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    // Stores the chosen field type and switches the properties panel and its previews to match.
    private fun setUpSpinnerListener() {
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Nothing is stored when the selection is cleared. The field keeps its last type.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Captured before the write below so the image branches can tell a real type
                // change from the spinner re-reporting the current type, for example on its first
                // selection. The stored image is deleted only in the first case.
                val oldType = fieldUi.type
                // The subscription is held in compositeDisposable, which lets it be disposed
                // together with the fragment's other work.
                compositeDisposable.add(
                    Completable.create {
                        // The type is written and the field saved on the io thread. The panel is
                        // switched only after completion, on the main thread, so the UI never
                        // shows a type that was not handed to updateField.
                        fieldUi.type = position
                        viewModel.updateField(fieldUi.toField())
                        it.onComplete()
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Positions follow the spinner's item order. A position outside 0..6
                            // only stores the type and leaves the panel as it was.
                            when(position) {
                                0 -> {
                                    // An empty or null hint falls back to the default label hint
                                    // resource.
                                    if (TextUtils.isEmpty(fieldUi.hint)){
                                        labelTextValue.hint = getString(R.string.label_hint)
                                    } else {
                                        labelTextValue.hint = fieldUi.hint
                                    }
                                    sizeLabel.visibility = View.VISIBLE
                                    // The divider and text size controls swap using INVISIBLE
                                    // rather than GONE, so the hidden pair keeps its layout space
                                    // and the visible pair stays in the same place.
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    // A field with a parentId cannot change type from here, so the
                                    // spinner and its label are removed. Text types still show
                                    // alignment.
                                    if (fieldUi.parentId == null) {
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
                                    textLayout.visibility = View.VISIBLE
                                    textTextLayout.visibility = View.GONE
                                    // The label type shows its value in a TextView. The text type
                                    // fills an EditText through setText.
                                    labelTextValue.text = fieldUi.stringValue
                                    // Flipper children used here: 0 for text previews, 1 for image
                                    // previews, 2 for the divider preview, and 3 for type 6.
                                    fieldPreviewFlipper.displayedChild = 0
                                    // Child 0 of the text preview flipper is the label preview.
                                    // Type 1 uses child 1.
                                    textPreviewViewFlipper.displayedChild = 0
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    // The seek bar starts at 0 while sizes start at 5, so progress
                                    // is size minus 5. For example, size 12 gives progress 7, and
                                    // the label adds 5 back to show 12.
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    // The label is derived from the seek bar's progress rather
                                    // than fieldUi.size, so it shows whatever value the seek bar
                                    // accepted.
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    // The preview text size is applied after the seek bar is set,
                                    // so both reflect fieldUi.size.
                                    setPreviewsTextSize(fieldUi.size)
                                    // Runs after the hint and value have been filled in for this
                                    // type.
                                    setupTextListeners()
                                }
                                1 -> {
                                    // An empty or null hint falls back to the default text hint
                                    // resource.
                                    if (TextUtils.isEmpty(fieldUi.hint)){
                                        textTextValue.hint = getString(R.string.text_hint)
                                    } else {
                                        textTextValue.hint = fieldUi.hint
                                    }
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldUi.parentId == null) {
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
                                    textLayout.visibility = View.GONE
                                    textTextLayout.visibility = View.VISIBLE
                                    textTextValue.setText(fieldUi.stringValue)
                                    fieldPreviewFlipper.displayedChild = 0
                                    textPreviewViewFlipper.displayedChild = 1
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewsTextSize(fieldUi.size)
                                    setupTextListeners()
                                }
                                2 -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    // For image types with a parentId, alignment and the maxSize
                                    // box are hidden as well as the type spinner.
                                    if (fieldUi.parentId == null) {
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
                                    // Types 2, 3 and 4 share the image preview and differ only in
                                    // the placeholder icon set on a type change.
                                    fieldPreviewFlipper.displayedChild = 1
                                    setPreviewAlignment(fieldUi)
                                    // When booleanValue is true, the size controls stay visible
                                    // but disabled, so the stored size is shown and cannot be
                                    // changed here.
                                    sizeSeekBar.isEnabled = !fieldUi.booleanValue
                                    sizeValue.isEnabled = !fieldUi.booleanValue
                                    // Only on entering this type from another one: the old image
                                    // is deleted and the placeholder icon is shown in the FAILED
                                    // state. Re-selecting the same type keeps the current image.
                                    if (oldType != 2){
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_image)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                3 -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldUi.parentId == null) {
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
                                    setPreviewAlignment(fieldUi)
                                    sizeSeekBar.isEnabled = !fieldUi.booleanValue
                                    sizeValue.isEnabled = !fieldUi.booleanValue
                                    if (oldType != 3){
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_photo)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                4 -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    if (fieldUi.parentId == null) {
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
                                    setPreviewAlignment(fieldUi)
                                    sizeSeekBar.isEnabled = !fieldUi.booleanValue
                                    sizeValue.isEnabled = !fieldUi.booleanValue
                                    if (oldType != 4){
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_signature)
                                        loadingImageView.setState(LoadingImageView.State.FAILED)
                                    }
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                // This branch sets the spinner visible without checking parentId,
                                // unlike the branches above.
                                5 -> {
                                    typeSpinner.visibility = View.VISIBLE
                                    typeLabel.visibility = View.VISIBLE
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.VISIBLE
                                    // The reverse of the other types: the divider seek bar and its
                                    // value are shown, while the text size pair is hidden but
                                    // keeps its space.
                                    sizeSeekBar.visibility = View.INVISIBLE
                                    dividerSizeValue.visibility = View.VISIBLE
                                    sizeValue.visibility = View.INVISIBLE
                                    textAlignmentLabelRadioGroup.visibility = View.GONE
                                    textAlignmentLabel.visibility = View.GONE
                                    labelField.visibility = View.GONE
                                    fieldPreviewFlipper.displayedChild = 2
                                    maxSize.visibility = View.GONE
                                    // The text size controls are re-enabled even though they are
                                    // hidden, so switching back to a text type does not leave them
                                    // disabled.
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    // The divider seek bar is offset by 1 instead of 5. A divider
                                    // size of 3 gives progress 2, and the label shows 3.
                                    dividerSizeSeekBar.progress = fieldUi.size - 1
                                    dividerSizeValue.text = (dividerSizeSeekBar.progress + 1).toString()
                                    // Called after the divider seek bar and label are set, so the
                                    // preview uses the restored size.
                                    setDividerSize()
                                }
                                // Every size control is GONE for this type. labelField's
                                // visibility is not changed here, so it keeps whatever the
                                // previous type left.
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
                        }, {
                            // If updateField throws, the error is only printed. fieldUi.type has
                            // already been set to the new position, but the panel keeps the
                            // previous type's layout.
                            it.printStackTrace()
                        })
                )
            }
        }
    }

}
