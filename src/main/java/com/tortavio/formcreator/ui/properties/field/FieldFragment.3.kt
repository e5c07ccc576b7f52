package com.tortavio.formcreator.ui.properties.field

import android.graphics.Bitmap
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
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import com.jakewharton.rxbinding.widget.RxSeekBar
import com.jakewharton.rxbinding.widget.RxTextView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FieldFragment : Fragment(), View.OnClickListener, Observer<Field>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    private val previewViews = ArrayList<View>()

    private val compositeDisposable = CompositeDisposable()

    private lateinit var viewModel: FormViewModel

    private lateinit var fieldUi: FieldUi

    private lateinit var typeSpinner: Spinner

    private lateinit var bottomValue: TextView

    private lateinit var colorValue: ColorPanelView

    private lateinit var divider: View

    private lateinit var dividerColorValue: ColorPanelView

    private lateinit var dividerSizeSeekBar: SeekBar

    private lateinit var dividerSizeValue: TextView

    private lateinit var endValue: TextView

    private lateinit var fieldNameText: EditText

    private lateinit var horizontalCentre: RelativeLayout

    private lateinit var horizontalEnd: RelativeLayout

    private lateinit var horizontalStart: RelativeLayout

    private lateinit var labelTextValue: TextView

    private lateinit var loadingImageView: LoadingImageView

    private lateinit var marginBottomSeekBar: SeekBar

    private lateinit var marginEndSeekBar: SeekBar

    private lateinit var marginStartSeekBar: SeekBar

    private lateinit var marginTopSeekBar: SeekBar

    private lateinit var maxSize: CheckBox

    private lateinit var sizeSeekBar: SeekBar

    private lateinit var sizeValue: TextView

    private lateinit var startValue: TextView

    private lateinit var textTextValue: EditText

    private lateinit var topValue: TextView

    private fun setupViews() {
        // requireView(), getString() and requireArguments() below throw once the fragment is
        // detached, so setup stops here instead.
        if (!isAdded) {
            return
        }
        fieldNameText.setText(fieldUi.name)
        // Places the cursor after the existing name rather than at the start.
        fieldNameText.setSelection(fieldUi.name.length)

        //Set text value
        when (fieldUi.type) {
            // label
            0 -> {
                (previewViews[0] as TextView).text = fieldUi.stringValue
                labelTextValue.text = fieldUi.stringValue
                // An empty or null hint falls back to the default label hint string.
                if (TextUtils.isEmpty(fieldUi.hint)) {
                    labelTextValue.hint = getString(R.string.label_hint)
                } else {
                    labelTextValue.hint = fieldUi.hint
                }
            }
            // text
            1 -> {
                (previewViews[0] as TextView).text = fieldUi.stringValue
                textTextValue.setText(fieldUi.stringValue)
                // An empty or null hint falls back to the default text hint string.
                if (TextUtils.isEmpty(fieldUi.hint)) {
                    textTextValue.hint = getString(R.string.text_hint)
                } else {
                    textTextValue.hint = fieldUi.hint
                }
            }
        }
        when (fieldUi.style) {
            0 -> {
                (requireView().findViewById<View>(R.id.textRadioNormal) as RadioButton).isChecked =
                    true
                setPreviewsStyle(0)
            }
            1 -> {
                (requireView().findViewById<View>(R.id.textRadioBold) as RadioButton).isChecked =
                    true
                setPreviewsStyle(1)
            }
            2 -> {
                (requireView().findViewById<View>(R.id.textRadioItalic) as RadioButton).isChecked =
                    true
                setPreviewsStyle(2)
            }
        }
        // The size seek bar is offset by 5, so progress 0 means size 5; a stored size of 18 shows
        // as progress 13. The label below adds the 5 back.
        sizeSeekBar.progress = fieldUi.size - 5
        sizeValue.text = (sizeSeekBar.progress + 5).toString()
        // The divider seek bar reads the same fieldUi.size but with an offset of 1, so size 1 is
        // progress 0. Both bars write back into fieldUi.size.
        dividerSizeSeekBar.progress = fieldUi.size - 1
        dividerSizeValue.text = (dividerSizeSeekBar.progress + 1).toString()
        // For images, a set booleanValue locks the size controls; other types keep them enabled.
        if (isImage()) {
            sizeValue.isEnabled = !fieldUi.booleanValue
            sizeSeekBar.isEnabled = !fieldUi.booleanValue
        }
        colorValue.setColor(fieldUi.color)
        dividerColorValue.setColor(fieldUi.color)
        setPreviewsTextColor(fieldUi.color)
        // Bundle.getInt returns 0 when "backgroundColor" was not passed, which gives a fully
        // transparent background.
        setPreviewsBgColor(requireArguments().getInt("backgroundColor"))
        divider.setBackgroundColor(fieldUi.color)
        setPreviewsPadding()
        when (fieldUi.alignment) {
            0 -> {
                (requireView().findViewById<View>(R.id.textRadioStart) as RadioButton).isChecked =
                    true
                setPreviewAlignment(fieldUi)
            }
            1 -> {
                (requireView().findViewById<View>(R.id.textRadioCenter) as RadioButton).isChecked =
                    true
                setPreviewAlignment(fieldUi)
            }
            2 -> {
                (requireView().findViewById<View>(R.id.textRadioEnd) as RadioButton).isChecked =
                    true
                setPreviewAlignment(fieldUi)
            }
        }
        colorValue.setOnClickListener(this)
        dividerColorValue.setOnClickListener(this)
        marginStartSeekBar.progress = fieldUi.marginStart
        marginEndSeekBar.progress = fieldUi.marginEnd
        marginTopSeekBar.progress = fieldUi.marginTop
        marginBottomSeekBar.progress = fieldUi.marginBottom
        startValue.text = fieldUi.marginStart.toString()
        endValue.text = fieldUi.marginEnd.toString()
        topValue.text = fieldUi.marginTop.toString()
        bottomValue.text = fieldUi.marginBottom.toString()

        maxSize.isChecked = fieldUi.booleanValue
        // The checkbox state is stored as booleanValue. The size controls are re-enabled or
        // disabled only after the save completes, back on the main thread.
        maxSize.setOnClickListener {
            compositeDisposable.add(
                Completable.create { emitter ->
                    fieldUi.booleanValue = maxSize.isChecked
                    // subscribeOn(Schedulers.io()) keeps this database write off the main thread.
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        sizeValue.isEnabled = !fieldUi.booleanValue
                        sizeSeekBar.isEnabled = !fieldUi.booleanValue
                        if (isImage()) {
                            setPreviewAlignment(fieldUi)
                        }
                    }
                    , { }
                )
            )
        }

        // Only the name present after 300 ms without typing is saved.
        RxTextView.textChanges(fieldNameText).debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { sequence ->
                Completable.create { emitter ->
                    fieldUi.name = sequence.toString()
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {},
                    { }
                )
            }
        setupTextListeners()
        // doOnNext runs before debounce, so the preview and label follow every tick, while only
        // the last value after 300 ms of no movement is saved.
        RxSeekBar.userChanges(sizeSeekBar).doOnNext { integer ->
            setPreviewsTextSize(integer + 5)
            sizeValue.text = (integer + 5).toString()
        }.debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.size = integer + 5
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        // After a size change, only an image preview has its alignment re-applied.
                        if (isImage()) {
                            setPreviewAlignment(fieldUi)
                        }
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        // This writes fieldUi.size with the divider offset of 1, not the text offset of 5.
        RxSeekBar.userChanges(dividerSizeSeekBar).doOnNext { integer ->
            dividerSizeValue.text = (integer + 1).toString()
        }.debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.size = integer + 1
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        setDividerSize()
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        // Margin bars have no offset; progress is the stored margin in the same units, so 0 means
        // no margin.
        RxSeekBar.userChanges(marginStartSeekBar).doOnNext { integer -> startValue.text = "$integer" }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.marginStart = integer
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        setPreviewsPadding()
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        RxSeekBar.userChanges(marginEndSeekBar).doOnNext { integer -> endValue.text = "$integer" }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.marginEnd = integer
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        setPreviewsPadding()
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        RxSeekBar.userChanges(marginTopSeekBar).doOnNext { integer -> topValue.text = "$integer" }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.marginTop = integer
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        setPreviewsPadding()
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        RxSeekBar.userChanges(marginBottomSeekBar).doOnNext { integer -> bottomValue.text = "$integer" }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { integer ->
                Completable.create { emitter ->
                    fieldUi.marginBottom = integer
                    viewModel.updateField(fieldUi.toField())
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        setPreviewsPadding()
                    }
                    .subscribe(
                        {}, { }
                    )
            }

        // The application context is used, so the adapter holds no reference to the activity.
        val adapter = ArrayAdapter.createFromResource(
            requireActivity().applicationContext, R.array.types_array,
            R.layout.spinner_item
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        // The listener is attached before the adapter and the initial selection are set, so a
        // selection callback for the starting type reaches it.
        setUpSpinnerListener()
        typeSpinner.adapter = adapter
        // The type number is used directly as the spinner position, so type values must follow the
        // order of R.array.types_array.
        typeSpinner.setSelection(fieldUi.type)
        compositeDisposable.add(
            Single.create<Bitmap> { emitter ->
                if (!TextUtils.isEmpty(fieldUi.data)) {
                    emitter.onSuccess(
                        InternalFileManager.getInstance().loadImage(
                            requireActivity().applicationContext, fieldUi.data
                        )!!
                    )
                } else {
                    emitter.onError(RuntimeException("No image"))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                loadingImageView.setImageBitmap(it)
            }, { })
        )

        // Mark each horizontal slot with the icon of the child field placed in it
        compositeDisposable.add(
            viewModel.getChildFields(fieldUi.fieldId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ contents ->
                    val layouts = mutableListOf(
                        horizontalStart, horizontalCentre, horizontalEnd
                    )
                    // A child's intValue picks its slot: 0 start, 1 centre, 2 end. Any other value
                    // marks no slot. If two children share a slot, the later one's icon wins, and
                    // the repeated remove does nothing.
                    for (content in contents) {
                        var layout: RelativeLayout? = null
                        // Removing a slot from layouts keeps it from getting the empty-slot icon
                        // in the loop below.
                        when (content.intValue) {
                            0 -> {
                                layouts.remove(horizontalStart)
                                layout = horizontalStart
                            }
                            1 -> {
                                layouts.remove(horizontalCentre)
                                layout = horizontalCentre
                            }
                            2 -> {
                                layouts.remove(horizontalEnd)
                                layout = horizontalEnd
                            }
                        }
                        if (layout != null) {
                            // Child types outside 0 to 4 still claim the slot but leave its
                            // background unchanged.
                            when (content.type) {
                                0 -> layout.setBackgroundResource(R.mipmap.ic_title)
                                1 -> layout.setBackgroundResource(R.mipmap.ic_text)
                                2 -> layout.setBackgroundResource(R.mipmap.ic_image)
                                3 -> layout.setBackgroundResource(R.mipmap.ic_photo)
                                4 -> layout.setBackgroundResource(R.mipmap.ic_signature)
                            }
                        }
                    }
                    // Only slots no child claimed remain in layouts here, and they get the touch
                    // icon.
                    for (layout in layouts) {
                        layout.setBackgroundResource(R.mipmap.ic_touch)
                    }
                }) { }
        )
    }

}
