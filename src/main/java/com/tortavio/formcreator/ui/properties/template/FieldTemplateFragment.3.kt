package com.tortavio.formcreator.ui.properties.template

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.tortavio.color_lib.ColorPanelView
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import com.jakewharton.rxbinding.widget.RxSeekBar
import com.jakewharton.rxbinding.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FieldTemplateFragment : Fragment(), View.OnClickListener, Observer<FieldTemplate>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {
    private val previewViews = mutableListOf<View>()

    private lateinit var fieldTemplateUi: FieldTemplateUi

    //Views
    private lateinit var fieldNameText: EditText
    private lateinit var labelField: View
    private lateinit var labelTextValue: TextView
    private lateinit var hintField: View
    private lateinit var hintTextValue: TextView
    private lateinit var sizeValue: TextView
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var dividerSizeValue: TextView
    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var startValue: TextView
    private lateinit var marginStartSeekBar: SeekBar
    private lateinit var endValue: TextView
    private lateinit var marginEndSeekBar: SeekBar
    private lateinit var topValue: TextView
    private lateinit var marginTopSeekBar: SeekBar
    private lateinit var bottomValue: TextView
    private lateinit var marginBottomSeekBar: SeekBar
    private lateinit var maxSize: CheckBox
    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView
    private lateinit var horizontalStart: RelativeLayout
    private lateinit var horizontalCentre: RelativeLayout
    private lateinit var horizontalEnd: RelativeLayout
    private lateinit var typeSpinner: Spinner
    private lateinit var divider: View

    private lateinit var viewModel: FormViewModel

    private val compositeDisposable = CompositeDisposable()

    private fun setupViews() {
        // Later steps call requireView() and requireArguments(), which throw if the fragment is
        // not attached, so setup stops here when it is detached.
        if (!isAdded) {
            return
        }
        fieldNameText.setText(fieldTemplateUi.name)
        fieldNameText.setSelection(fieldTemplateUi.name.length)

        // Type 0 edits both label and hint. Type 1 edits only the hint, and its preview still
        // shows stringValue. Both cast previewViews[0] to TextView.
        when (fieldTemplateUi.type) {
            0 -> {
                (previewViews[0] as TextView).text = fieldTemplateUi.stringValue
                labelTextValue.text = fieldTemplateUi.stringValue
                hintTextValue.text = fieldTemplateUi.hint
            }
            1 -> {
                (previewViews[0] as TextView).text = fieldTemplateUi.stringValue
                hintTextValue.text = fieldTemplateUi.hint
            }
        }
        // Style values map to NORMAL, BOLD and ITALIC. Any other value leaves the radio buttons
        // and the preview style unchanged.
        when (fieldTemplateUi.style) {
            0 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioNormal).isChecked = true
                setPreviewsStyle(Typeface.NORMAL)
            }
            1 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioBold).isChecked = true
                setPreviewsStyle(Typeface.BOLD)
            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioItalic).isChecked = true
                setPreviewsStyle(Typeface.ITALIC)
            }
        }
        // The size bar's progress is offset by 5, so progress 0 means size 5. A stored size of 12
        // gives progress 7, and the label shows 5 + 7 = 12.
        sizeSeekBar.progress = fieldTemplateUi.size - 5
        sizeValue.text = (5 + sizeSeekBar.progress).toString()
        // The divider bar reads the same size field with an offset of 1, so a stored size of 12
        // gives progress 11. Both bars write back to fieldTemplateUi.size.
        dividerSizeSeekBar.progress = fieldTemplateUi.size - 1
        dividerSizeValue.text = (1 + dividerSizeSeekBar.progress).toString()
        // For image types, a checked maxSize means the stored size is not used, so the size label
        // and bar are disabled.
        if (isImage()) {
            sizeValue.isEnabled = !fieldTemplateUi.booleanValue
            sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
        }
        colorValue.color = fieldTemplateUi.color
        // The text colour and the divider colour share the single color field of the template.
        dividerColorValue.color = fieldTemplateUi.color
        setPreviewsTextColor(fieldTemplateUi.color)
        // The preview background comes from the fragment arguments, not from the template.
        setPreviewsBgColor(requireArguments().getInt("backgroundColor"))
        divider.setBackgroundColor(fieldTemplateUi.color)
        setPreviewsPadding()
        // Alignment 0, 1 and 2 are start, centre and end. Any other value leaves both the radio
        // buttons and the preview alignment untouched.
        when (fieldTemplateUi.alignment) {
            0 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioStart).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
            1 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioCenter).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
            2 -> {
                requireView().findViewById<RadioButton>(R.id.textRadioEnd).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
        }

        colorValue.setOnClickListener(this)
        dividerColorValue.setOnClickListener(this)
        marginStartSeekBar.progress = fieldTemplateUi.marginStart
        marginEndSeekBar.progress = fieldTemplateUi.marginEnd
        marginTopSeekBar.progress = fieldTemplateUi.marginTop
        marginBottomSeekBar.progress = fieldTemplateUi.marginBottom
        startValue.text = fieldTemplateUi.marginStart.toString()
        endValue.text = fieldTemplateUi.marginEnd.toString()
        topValue.text = fieldTemplateUi.marginTop.toString()
        bottomValue.text = fieldTemplateUi.marginBottom.toString()
        maxSize.isChecked = fieldTemplateUi.booleanValue

        // The checkbox state is saved on the io thread. The size controls are re-enabled or
        // disabled only after the save, on the main thread.
        maxSize.setOnClickListener {
            compositeDisposable.add(Completable.create({ emitter: CompletableEmitter ->
                fieldTemplateUi.booleanValue = maxSize.isChecked
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Action {
                sizeValue.isEnabled = !fieldTemplateUi.booleanValue
                sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
                if (isImage()) {
                    setPreviewAlignment(fieldTemplateUi)
                }
            }, Consumer { throwable: Throwable -> throwable.printStackTrace() }))
        }

        // A name is saved only after 300 ms without typing, so a burst of edits produces one
        // update.
        RxTextView.textChanges(fieldNameText).debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.name = sequence.toString()
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // doOnNext comes before debounce, so the preview follows every keystroke, while the save
        // waits for a 300 ms pause in typing.
        RxTextView.textChanges(labelTextValue).doOnNext { sequence: CharSequence ->
            (previewViews[0] as TextView).text = sequence.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                if (labelField.visibility == View.VISIBLE) {
                    // The label is saved only while its field is visible, so text left in a hidden
                    // label editor never overwrites stringValue.
                    fieldTemplateUi.stringValue = sequence.toString()
                    viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                }
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        RxTextView.textChanges(hintTextValue).debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                if (hintField.visibility == View.VISIBLE) {
                    // Same visibility rule as the label: a hidden hint field does not change the
                    // stored hint.
                    fieldTemplateUi.hint = sequence.toString()
                    viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                }
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // This bar has no debounce: every user change is saved, and the preview text size and
        // label update first, on the main thread. The offset of 5 matches the setup above.
        RxSeekBar.userChanges(sizeSeekBar).doOnNext { integer: Int ->
            setPreviewsTextSize(integer + 5)
            sizeValue.text = (integer + 5).toString()
        }.subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.size = integer + 5
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                // Image previews are aligned again after a size change, once the save has finished
                // on the io thread.
                if (isImage()) {
                    setPreviewAlignment(fieldTemplateUi)
                }
            }.subscribe()
        }
        // The divider bar writes size with an offset of 1 (progress 0 means 1), then redraws the
        // divider after the save.
        RxSeekBar.userChanges(dividerSizeSeekBar).doOnNext { integer: Int ->
            dividerSizeValue.text = (integer + 1).toString()
        }.subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.size = integer + 1
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setDividerSize() }.subscribe()
        }
        // Margins are saved only after a 300 ms pause, and the preview padding is applied after
        // the save. The value label still updates on every change.
        RxSeekBar.userChanges(marginStartSeekBar).doOnNext { integer: Int ->
            startValue.text = integer.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.marginStart = integer
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setPreviewsPadding() }.subscribe()
        }
        RxSeekBar.userChanges(marginEndSeekBar).doOnNext { integer: Int ->
            endValue.text = integer.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.marginEnd = integer
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setPreviewsPadding() }.subscribe()
        }
        RxSeekBar.userChanges(marginTopSeekBar).doOnNext { integer: Int ->
            topValue.text = integer.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.marginTop = integer
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setPreviewsPadding() }.subscribe()
        }
        RxSeekBar.userChanges(marginBottomSeekBar).doOnNext { integer: Int ->
            bottomValue.text = integer.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.marginBottom = integer
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setPreviewsPadding() }.subscribe()
        }

        // The types are shown in the order of R.array.types_array, and the spinner position is
        // used directly as fieldTemplateUi.type.
        val adapter = ArrayAdapter.createFromResource(requireActivity().applicationContext, R.array.types_array, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        setUpSpinnerListener()
        typeSpinner.adapter = adapter
        typeSpinner.setSelection(fieldTemplateUi.type)

        // An empty data path ends in the "No image" error. A null bitmap from loadImage fails at
        // !!, which RxJava routes to the same error consumer, so in both cases the image view is
        // left unchanged.
        compositeDisposable.add(
            Single.create<Bitmap> { emitter: SingleEmitter<Bitmap> ->
                if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
                    val bitmap = InternalFileManager.getInstance().loadImage(this.requireActivity().applicationContext, fieldTemplateUi.data)
                    emitter.onSuccess(bitmap!!)
                } else {
                    emitter.onError(RuntimeException("No image"))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ bitmap: Bitmap -> loadingImageView.setImageBitmap(bitmap) }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
        )

        // Occupied horizontal slots show the icon of their child type, free slots show the touch icon
        compositeDisposable.add(
            viewModel.getChildFieldTemplates(fieldTemplateUi.fieldId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { list: List<FieldTemplate> ->
                    val layouts = mutableListOf(horizontalStart, horizontalCentre, horizontalEnd)
                    // intValue 0, 1 and 2 pick the start, centre and end slot. Taking a slot out
                    // of layouts marks it as occupied. Any other intValue yields no slot, so that
                    // template's icon is skipped.
                    for (template in list) {
                        val layout = when (template.intValue) {
                            0 -> {
                                layouts.remove(horizontalStart)
                                horizontalStart
                            }
                            1 -> {
                                layouts.remove(horizontalCentre)
                                horizontalCentre
                            }
                            2 -> {
                                layouts.remove(horizontalEnd)
                                horizontalEnd
                            }
                            else -> null
                        }
                        // A type outside 0..4 sets no icon, but its slot was already removed from
                        // layouts, so it also does not get the touch icon.
                        when (template.type) {
                            0 -> {
                                layout?.setBackgroundResource(R.mipmap.ic_title)
                            }
                            1 -> {
                                layout?.setBackgroundResource(R.mipmap.ic_text)
                            }
                            2 -> {
                                layout?.setBackgroundResource(R.mipmap.ic_image)
                            }
                            3 -> {
                                layout?.setBackgroundResource(R.mipmap.ic_photo)
                            }
                            4 -> {
                                layout?.setBackgroundResource(R.mipmap.ic_signature)
                            }
                        }
                    }
                    // Only slots that no child template claimed are reached here.
                    for (view in layouts) {
                        view.setBackgroundResource(R.mipmap.ic_touch)
                    }
                }, Consumer { throwable: Throwable -> throwable.printStackTrace() })
        )
    }

    /**
     * Types 2, 3 and 4 are the image-like kinds, whose sizing is tied to maxSize.
     */
    private fun isImage(): Boolean {
        return when (fieldTemplateUi.type) {
            2, 3, 4 -> true
            else -> false
        }
    }

    /**
     * Type 5 is the divider, which uses the divider size bar and colour.
     */
    private fun isDivider(): Boolean {
        return when (fieldTemplateUi.type) {
            5 -> true
            else -> false
        }
    }

    companion object {
        /**
         * pageId, fieldId, backgroundColor and imageQuality go into the arguments Bundle. The
         * listener is only set as a field, so a fragment recreated from its arguments alone will
         * not have it.
         */
        fun instance(
            pageId: Long,
            fieldId: Long,
            backgroundColor: Int,
            imageQuality: Int,
            listenerTemplate: FieldTemplateFragmentListener
        ): FieldTemplateFragment {
            val fieldTemplateFragment = FieldTemplateFragment()
            val args = Bundle()
            args.putLong("pageId", pageId)
            args.putLong("fieldId", fieldId)
            args.putInt("backgroundColor", backgroundColor)
            args.putInt("imageQuality", imageQuality)
            fieldTemplateFragment.arguments = args
            fieldTemplateFragment.listenerTemplate = listenerTemplate
            return fieldTemplateFragment
        }
    }
}
