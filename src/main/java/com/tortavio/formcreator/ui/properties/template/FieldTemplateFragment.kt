/*
 * Edits one stored field template. It observes the template through the activity-wide
 * FormViewModel and copies each changed emission into the FieldTemplateUi working copy. From that
 * copy it fills the controls and previews, then writes every user edit back with
 * updateFieldTemplate on an io thread and refreshes the previews on the main thread. The type
 * spinner picks which controls and which preview page are visible. Image, photo and signature
 * types get a picture from another activity, then decode and store it. The horizontal type manages
 * child templates in start, centre and end slots. The views from onCreateView and fieldTemplateUi
 * must exist before any handler runs.
 */
package com.tortavio.formcreator.ui.properties.template

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding.widget.RxSeekBar
import com.jakewharton.rxbinding.widget.RxTextView
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Acts as its own click, LiveData, popup-menu and colour-dialog listener, so each callback below
 * reads and writes the shared fieldTemplateUi copy instead of passing values around.
 */
class FieldTemplateFragment : Fragment(), View.OnClickListener, Observer<FieldTemplate?>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    /**
     * Told when an image save starts (true) and when it ends (false), whether the save succeeded
     * or failed, so the host can show or hide a progress indicator.
     */
    interface FieldTemplateFragmentListener {
        fun onProgressChanged(inProgress: Boolean)
    }

    /**
     * Assigned only by instance(), not through the arguments bundle; onImageSelected reads it at
     * the start and end of an image save.
     */
    private lateinit var listenerTemplate : FieldTemplateFragmentListener
    private lateinit var viewModel: FormViewModel

    /**
     * The view fields below are bound once in onCreateView and stay bound to that view hierarchy
     * until the view is inflated again.
     */
    private lateinit var fieldNameText: EditText
    private lateinit var typeSpinner: Spinner
    private lateinit var divider: View
    /**
     * Mirrors booleanValue; for image types a checked box disables the size controls and stretches
     * the image preview to full width in setPreviewAlignment.
     */
    private lateinit var maxSize: CheckBox
    private lateinit var textAlignmentLabel: View
    private lateinit var textAlignmentLabelRadioGroup: View
    private lateinit var labelTextValue: TextView
    private lateinit var hintTextValue: TextView
    private lateinit var sizeSeekBar: SeekBar

    /**
     * Both colour panels show fieldTemplateUi.color and are found under the same view id, so
     * onClick opens the same picker for either one.
     */
    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView
    private lateinit var sizeValue: TextView
    private lateinit var dividerSizeValue: TextView
    private lateinit var marginStartSeekBar: SeekBar
    private lateinit var marginEndSeekBar: SeekBar
    private lateinit var marginTopSeekBar: SeekBar
    private lateinit var marginBottomSeekBar: SeekBar

    /**
     * Shares fieldTemplateUi.size with sizeSeekBar but with a different offset: progress is size -
     * 1 here and size - 5 there.
     */
    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var startValue: TextView
    private lateinit var endValue: TextView
    private lateinit var topValue: TextView
    private lateinit var bottomValue: TextView
    /**
     * Page 0 previews a label and page 1 previews a text field, chosen by the spinner listener.
     */
    private lateinit var textPreviewViewFlipper: ViewFlipper
    /**
     * Pages used by the spinner listener: 0 for label and text, 1 for the image types, 2 for the
     * divider and 3 for the horizontal slots.
     */
    private lateinit var fieldPreviewFlipper: ViewFlipper

    /**
     * Visibility of these two rows also gates saving: the label and hint watchers write to the
     * template only while the matching row is visible.
     */
    private lateinit var labelField: View
    private lateinit var hintField: View
    private lateinit var textStyleRadioGroup: View
    private lateinit var loadingImageView: LoadingImageView
    /**
     * Order matters: index 0 is the label preview, 1 the text preview and 2 the image view, and
     * the style, size, colour and padding helpers cast by index.
     */
    private val previewViews : MutableList<View> = mutableListOf()

    /**
     * The three slots of a horizontal template; each opens a popup to add or remove the child in
     * that position, and setupViews sets each slot's icon.
     */
    private lateinit var horizontalStart: RelativeLayout
    private lateinit var horizontalCentre: RelativeLayout
    private lateinit var horizontalEnd: RelativeLayout
    private lateinit var sizeLabel: TextView
    private lateinit var typeLabel: TextView
    private lateinit var paddingLayout: RelativeLayout

    /**
     * Working copy that every control edits in place; toFieldTemplate() turns it into the object
     * passed to updateFieldTemplate, so an edit is stored only after that call.
     */
    private lateinit var fieldTemplateUi: FieldTemplateUi

    /**
     * Read from the arguments in onActivityCreated; addChildField needs it to be non-null.
     */
    private var pageId: Long? = null
    /**
     * Collects the one-shot saves, image loads and child queries so onDestroy can cancel any still
     * running.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment of that activity that asks for FormViewModel
        // gets this same instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(FormViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.content_field_template, container, false)

        fieldNameText = view.findViewById(R.id.fieldName)
        typeSpinner = view.findViewById(R.id.typeSpinner)
        divider = view.findViewById(R.id.divider)
        maxSize = view.findViewById(R.id.maxSize)
        textAlignmentLabel = view.findViewById(R.id.textAlignmentLabel)
        textAlignmentLabelRadioGroup = view.findViewById(R.id.textAlignmentLabelRadioGroup)
        labelTextValue = view.findViewById(R.id.labelTextValue)
        hintTextValue  = view.findViewById(R.id.hintTextValue)
        sizeSeekBar  = view.findViewById(R.id.sizeSeekBar)
        // The text colour panel sits inside nested include layouts, so it is found step by step
        // through each container.
        colorValue = view.findViewById<RelativeLayout>(R.id.textColorInclude)
            .findViewById<RelativeLayout>(R.id.color)
            .findViewById<FrameLayout>(R.id.colorRound)
            .findViewById(R.id.cpv_color_panel_view)
        dividerColorValue = view.findViewById<RelativeLayout>(R.id.dividerColorInclude)
            .findViewById(R.id.cpv_color_panel_view)
        sizeValue  = view.findViewById(R.id.sizeValue)
        dividerSizeValue = view.findViewById(R.id.dividerSizeValue)
        marginStartSeekBar = view.findViewById(R.id.marginStartSeekBar)
        marginEndSeekBar = view.findViewById(R.id.marginEndSeekBar)
        marginTopSeekBar = view.findViewById(R.id.marginTopSeekBar)
        marginBottomSeekBar = view.findViewById(R.id.marginBottomSeekBar)
        dividerSizeSeekBar = view.findViewById(R.id.dividerSizeSeekBar)
        startValue = view.findViewById(R.id.startValue)
        endValue = view.findViewById(R.id.endValue)
        topValue = view.findViewById(R.id.topValue)
        bottomValue = view.findViewById(R.id.bottomValue)
        fieldPreviewFlipper  = view.findViewById(R.id.fieldPreviewFlipper)

        // Style and alignment radio buttons all go to onClick, which passes them to
        // onStyleRadioButtonClicked.
        view.findViewById<View>(R.id.textRadioNormal).setOnClickListener(this)
        view.findViewById<View>(R.id.textRadioBold).setOnClickListener(this)
        view.findViewById<View>(R.id.textRadioItalic).setOnClickListener(this)

        view.findViewById<View>(R.id.textRadioStart).setOnClickListener(this)
        view.findViewById<View>(R.id.textRadioCenter).setOnClickListener(this)
        view.findViewById<View>(R.id.textRadioEnd).setOnClickListener(this)

        horizontalStart = view.findViewById(R.id.horizontalStart)
        horizontalCentre = view.findViewById(R.id.horizontalCentre)
        horizontalEnd = view.findViewById(R.id.horizontalEnd)

        horizontalStart.setOnClickListener(this)
        horizontalCentre.setOnClickListener(this)
        horizontalEnd.setOnClickListener(this)
        labelField  = view.findViewById(R.id.labelField)
        hintField  = view.findViewById(R.id.hintField)

        textStyleRadioGroup  = view.findViewById(R.id.textStyleRadioGroup)
        textPreviewViewFlipper  = view.findViewById(R.id.textPreviewViewFlipper)
        loadingImageView = view.findViewById(R.id.loadingImageView)
        sizeLabel = view.findViewById(R.id.sizeLabel)
        typeLabel = view.findViewById(R.id.typeLabel)
        paddingLayout = view.findViewById(R.id.paddingLayout)
        // onCreateView can run again for the same fragment instance when its view is recreated, so
        // without this clear the new previews would be appended after the old ones and the
        // index-based helpers would keep using views that are no longer shown.
        previewViews.clear()
        previewViews.add(view.findViewById(R.id.labelPreview))
        previewViews.add(view.findViewById(R.id.textPreview))
        previewViews.add(view.findViewById(R.id.imageView))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments leave pageId null, and addChildField would then fail on its non-null
        // assertion.
        pageId = arguments?.getLong(PAGE_ID)
        val fieldId = arguments?.getLong(FIELD_ID)
        // A fieldId of -1 means nothing is observed, so onChanged never runs and fieldTemplateUi
        // is never initialised.
        if (fieldId != null && fieldId != -1L) {
            // Observes with the view as owner, so updates stop when this fragment's view is
            // destroyed.
            viewModel.getFieldTemplate(fieldId).observe(viewLifecycleOwner, this)
        }
    }

    /**
     * Routes each picker result by the request code that onSelectImage used; cancelled results and
     * results without a data uri are ignored, so the current image stays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The document picker returns a content uri that getBitmapFromUri can open directly.
            REQUEST_CODE_IMAGE -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    onImageSelected(selectedImage)
                }
            }
            REQUEST_CODE_SCANNER -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    // The result carries a file path rather than a content uri
                    val uri = Uri.fromFile(File(selectedImage.toString()))
                    onImageSelected(uri)
                }
            }
            // The signature screen's uri is used as it is, the same as the document picker's.
            REQUEST_CODE_SIGNATURE -> if (RESULT_OK == resultCode && null != data) {
                val selectedImage = data.data
                if (selectedImage != null) {
                    onImageSelected(selectedImage)
                }
            }
        }
    }

    /**
     * Skips null emissions and emissions equal to the in-memory copy, so the controls are rebuilt
     * only when the stored template differs from what the fragment already holds.
     */
    override fun onChanged(fieldTemplate: FieldTemplate?) {
        if (fieldTemplate != null && (!this::fieldTemplateUi.isInitialized || fieldTemplateUi != fieldTemplate.toFieldTemplateUi())) {
            fieldTemplateUi = fieldTemplate.toFieldTemplateUi()
            // Shows the type's placeholder icon first; setupViews then replaces it if a stored
            // picture loads.
            when (fieldTemplateUi.type) {
                Field.TYPE_IMAGE -> loadingImageView.setImageResource(R.mipmap.ic_image)
                Field.TYPE_PHOTO -> loadingImageView.setImageResource(R.mipmap.ic_photo)
                Field.TYPE_SIGNATURE -> loadingImageView.setImageResource(R.mipmap.ic_signature)
            }
            setupViews()
        }
    }


    /**
     * The listener is installed before super.onResume, so a selection made once the fragment is
     * resumed is saved.
     */
    override fun onResume() {
        setUpSpinnerListener()
        super.onResume()
    }

    /**
     * Removing the listener stops selection callbacks from saving the type or deleting images
     * while the fragment is not resumed.
     */
    override fun onPause() {
        typeSpinner.onItemSelectedListener = null
        super.onPause()
    }

    /**
     * Replaces the template's stored picture with the one at uri: the image is decoded and stored
     * on an io thread, then shown on the main thread, and the host listener brackets the work with
     * progress true and false.
     */
    private fun onImageSelected(uri: Uri) {
        // Returns quietly if the fragment is no longer attached to an activity.
        activity ?: return
        // LOADING is shown at once; the subscriber below moves it to LOADED or FAILED.
        loadingImageView.state = LoadingImageView.State.LOADING
        val activity = requireActivity()
        try {
            if (!this::listenerTemplate.isInitialized) {
                setUpSpinnerListener()
            }
            listenerTemplate.onProgressChanged(true)
            // Runs on the io scheduler. An exception thrown inside this block, such as a null
            // descriptor or a failed decode, reaches the error consumer rather than the catch
            // below.
            val single = Single.create<Bitmap> { emitter ->
                val bitmap = getBitmapFromUri(uri)
                // Deletes the previous picture file first, so the template only ever refers to the
                // newest file.
                if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
                    InternalFileManager.getInstance().deleteImage(activity.applicationContext, fieldTemplateUi.data)
                }
                // The new file name is the current time in milliseconds as a string, and it is
                // saved to the template before the bitmap file is written.
                fieldTemplateUi.data = System.currentTimeMillis().toString()
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                // The quality comes from the instance() arguments; getInt gives 0 if the key is
                // absent.
                InternalFileManager.getInstance().saveImage(activity.applicationContext, fieldTemplateUi.data, bitmap, arguments?.getInt(IMAGE_QUALITY)!!)
                emitter.onSuccess(bitmap)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // On the main thread: show the decoded bitmap, mark it LOADED and tell the host the
            // work has ended.
            compositeDisposable.add(single.subscribe({ bitmap: Bitmap ->
                loadingImageView.state = LoadingImageView.State.LOADED
                loadingImageView.setImageBitmap(bitmap)
                listenerTemplate.onProgressChanged(false)
            }) { throwable: Throwable? ->
                listenerTemplate.onProgressChanged(false)
                // Any failure in decoding, deleting or saving ends here, so the host always gets
                // onProgressChanged(false).
                loadingImageView.state = LoadingImageView.State.FAILED
            }
            )
        } catch (e: Exception) {
            // Catches only exceptions thrown while building and subscribing the chain, for example
            // an unassigned listenerTemplate; the error is logged and the view shows FAILED.
            loadingImageView.state = LoadingImageView.State.FAILED
            Log.e("", "", e)
        }
    }

    /**
     * Opens the uri read-only through the content resolver, decodes the whole image at full size,
     * and closes the descriptor. A null descriptor throws on the non-null assertion.
     */
    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri): Bitmap {
        val parcelFileDescriptor: ParcelFileDescriptor = requireActivity().contentResolver.openFileDescriptor(uri, "r")!!
        val fileDescriptor: FileDescriptor = parcelFileDescriptor.fileDescriptor
        val image: Bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        return image
    }

    /**
     * Copies every value of fieldTemplateUi into the controls and previews, attaches the edit
     * handlers, sets up the type spinner, loads any stored picture and refreshes the horizontal
     * slot icons. It runs from onChanged and after a child is added or removed.
     */
    private fun setupViews() {
        // Guards against callbacks that arrive after the fragment is detached, because requireView
        // and requireArguments below would throw.
        if (!isAdded) {
            return
        }
        fieldNameText.setText(fieldTemplateUi.name)
        // Puts the cursor after the last character so typing continues at the end of the name.
        fieldNameText.setSelection(fieldTemplateUi.name.length)

        // Only label and text types carry a string value and a hint; other types leave these views
        // as they are.
        when (fieldTemplateUi.type) {
            Field.TYPE_LABEL -> {
                (previewViews[0] as TextView).text = fieldTemplateUi.stringValue
                labelTextValue.text = fieldTemplateUi.stringValue
                hintTextValue.text = fieldTemplateUi.hint
            }
            Field.TYPE_TEXT -> {
                (previewViews[0] as TextView).text = fieldTemplateUi.stringValue
                hintTextValue.text = fieldTemplateUi.hint
            }
        }
        // A style other than NORMAL, BOLD or ITALIC leaves the radio buttons and preview style
        // unchanged.
        when (fieldTemplateUi.style) {
            Typeface.NORMAL -> {
                requireView().findViewById<RadioButton>(R.id.textRadioNormal).isChecked = true
                setPreviewsStyle(Typeface.NORMAL)
            }
            Typeface.BOLD -> {
                requireView().findViewById<RadioButton>(R.id.textRadioBold).isChecked = true
                setPreviewsStyle(Typeface.BOLD)
            }
            Typeface.ITALIC -> {
                requireView().findViewById<RadioButton>(R.id.textRadioItalic).isChecked = true
                setPreviewsStyle(Typeface.ITALIC)
            }
        }
        // The size bar starts at 5: a stored size of 12 gives progress 7 and the label "12".
        sizeSeekBar.progress = fieldTemplateUi.size - 5
        sizeValue.text = (5 + sizeSeekBar.progress).toString()
        // The divider bar starts at 1: a stored size of 3 gives progress 2 and the label "3".
        dividerSizeSeekBar.progress = fieldTemplateUi.size - 1
        dividerSizeValue.text = (1 + dividerSizeSeekBar.progress).toString()
        // With max size on, an image is stretched to full width, so its size value has no effect
        // and the size controls are disabled.
        if (isImage()) {
            sizeValue.isEnabled = !fieldTemplateUi.booleanValue
            sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
        }
        // A single colour drives the text colour panel, the divider colour panel, the text
        // previews and the divider.
        colorValue.color = fieldTemplateUi.color
        dividerColorValue.color = fieldTemplateUi.color
        setPreviewsTextColor(fieldTemplateUi.color)
        // The background comes from the instance() arguments, not from the template.
        setPreviewsBgColor(requireArguments().getInt(BACKGROUND_COLOR))
        divider.setBackgroundColor(fieldTemplateUi.color)
        setPreviewsPadding()
        // An alignment other than the three known values checks no radio button and leaves the
        // preview layout as it was.
        when (fieldTemplateUi.alignment) {
            Field.ALIGNMENT_START -> {
                requireView().findViewById<RadioButton>(R.id.textRadioStart).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
            Field.ALIGNMENT_CENTER -> {
                requireView().findViewById<RadioButton>(R.id.textRadioCenter).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
            Field.ALIGNMENT_END -> {
                requireView().findViewById<RadioButton>(R.id.textRadioEnd).isChecked = true
                setPreviewAlignment(fieldTemplateUi)
            }
        }

        // Click listeners for the colour panels are attached here rather than in onCreateView.
        colorValue.setOnClickListener(this)
        dividerColorValue.setOnClickListener(this)
        // Margins are used unscaled as seek bar progress, as label text and, through
        // setPreviewsPadding, as pixel padding.
        marginStartSeekBar.progress = fieldTemplateUi.marginStart
        marginEndSeekBar.progress = fieldTemplateUi.marginEnd
        marginTopSeekBar.progress = fieldTemplateUi.marginTop
        marginBottomSeekBar.progress = fieldTemplateUi.marginBottom
        startValue.text = fieldTemplateUi.marginStart.toString()
        endValue.text = fieldTemplateUi.marginEnd.toString()
        topValue.text = fieldTemplateUi.marginTop.toString()
        bottomValue.text = fieldTemplateUi.marginBottom.toString()
        maxSize.isChecked = fieldTemplateUi.booleanValue

        // Stores the new checkbox state on an io thread, then updates on the main thread: size
        // controls are enabled only when the box is unchecked, and image previews are relaid out
        // to full or fixed width.
        maxSize.setOnClickListener {
            compositeDisposable.add(Completable.create({ emitter: CompletableEmitter ->
                fieldTemplateUi.booleanValue = maxSize.isChecked
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                sizeValue.isEnabled = !fieldTemplateUi.booleanValue
                sizeSeekBar.isEnabled = !fieldTemplateUi.booleanValue
                if (isImage()) {
                    setPreviewAlignment(fieldTemplateUi)
                }
            }, { throwable: Throwable -> throwable.printStackTrace() }))
        }

        // The name is saved 300 ms after the last keystroke, so fast typing leads to a single
        // save.
        RxTextView.textChanges(fieldNameText).debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.name = sequence.toString()
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // doOnNext updates the preview on every keystroke, before the debounce; the saved value
        // waits 300 ms and is kept only while the label row is visible, that is for the label
        // type.
        RxTextView.textChanges(labelTextValue).doOnNext { sequence: CharSequence ->
            (previewViews[0] as TextView).text = sequence.toString()
        }.debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                if (labelField.visibility == View.VISIBLE) {
                    fieldTemplateUi.stringValue = sequence.toString()
                    viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                }
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // The hint is saved only while the hint row is visible, which the spinner listener allows
        // for label and text types.
        RxTextView.textChanges(hintTextValue).debounce(300, TimeUnit.MILLISECONDS).subscribe { sequence: CharSequence ->
            Completable.create { emitter: CompletableEmitter ->
                if (hintField.visibility == View.VISIBLE) {
                    fieldTemplateUi.hint = sequence.toString()
                    viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                }
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        }
        // No debounce, so each user step of the bar writes a size. Progress 7 gives a preview text
        // size and label of 12, and after the save image previews are resized to 120 px square.
        RxSeekBar.userChanges(sizeSeekBar).doOnNext { integer: Int ->
            setPreviewsTextSize(integer + 5)
            sizeValue.text = (integer + 5).toString()
        }.subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.size = integer + 5
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
                if (isImage()) {
                    setPreviewAlignment(fieldTemplateUi)
                }
            }.subscribe()
        }
        // Progress 2 stores a divider size of 3, and after the save the divider is redrawn 3 px
        // tall.
        RxSeekBar.userChanges(dividerSizeSeekBar).doOnNext { integer: Int ->
            dividerSizeValue.text = (integer + 1).toString()
        }.subscribe { integer: Int ->
            Completable.create { emitter: CompletableEmitter ->
                fieldTemplateUi.size = integer + 1
                viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                emitter.onComplete()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete { setDividerSize() }.subscribe()
        }
        // Each margin label follows the bar at once, while the save and the padding refresh wait
        // 300 ms after the last change.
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

        // Spinner positions are used directly as field type values, both in setSelection(type) and
        // in type = position, so the order of types_array must match the Field.TYPE_* numbers.
        val adapter = ArrayAdapter.createFromResource(requireActivity().applicationContext, R.array.types_array, R.layout.spinner_item)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        // The listener is set before the adapter and selection, so the spinner's selection
        // callback applies the type-specific visibility and re-saves the type.
        setUpSpinnerListener()
        typeSpinner.adapter = adapter
        // Because the type equals the previous type at this point, the image-type branches of the
        // listener do not delete the stored picture.
        typeSpinner.setSelection(fieldTemplateUi.type)

        // Loads the stored picture on an io thread when data names a file; a null result fails the
        // non-null assertion and goes to the error consumer.
        compositeDisposable.add(
            Single.create<Bitmap> { emitter: SingleEmitter<Bitmap> ->
                if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
                    val bitmap = InternalFileManager.getInstance().loadImage(this.requireActivity().applicationContext, fieldTemplateUi.data)
                    emitter.onSuccess(bitmap!!)
                } else {
                    // An empty data value is reported as an error, which is only printed, so the
                    // placeholder icon set in onChanged stays.
                    emitter.onError(RuntimeException("No image"))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ bitmap: Bitmap -> loadingImageView.setImageBitmap(bitmap) }, { throwable: Throwable -> throwable.printStackTrace() })
        )

        // Occupied horizontal slots show the icon of their child type, free slots show the touch icon
        compositeDisposable.add(
            viewModel.getChildFieldTemplates(fieldTemplateUi.fieldId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list: List<FieldTemplate> ->
                    val layouts = mutableListOf(horizontalStart, horizontalCentre, horizontalEnd)
                    // Each child's intValue picks its slot; that slot is taken out of the free
                    // list and given the icon of the child's type.
                    for (template in list) {
                        // Example: children at slots 0 and 2 leave only horizontalCentre in
                        // layouts, so only the centre slot gets the touch icon. An intValue
                        // outside 0 to 2 gives null, so no slot changes.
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
                        when (template.type) {
                            Field.TYPE_LABEL -> {
                                layout?.setBackgroundResource(R.mipmap.ic_title)
                            }
                            Field.TYPE_TEXT -> {
                                layout?.setBackgroundResource(R.mipmap.ic_text)
                            }
                            Field.TYPE_IMAGE -> {
                                layout?.setBackgroundResource(R.mipmap.ic_image)
                            }
                            Field.TYPE_PHOTO -> {
                                layout?.setBackgroundResource(R.mipmap.ic_photo)
                            }
                            Field.TYPE_SIGNATURE -> {
                                layout?.setBackgroundResource(R.mipmap.ic_signature)
                            }
                        }
                    }
                    // Slots with no child get the touch icon.
                    for (view in layouts) {
                        view.setBackgroundResource(R.mipmap.ic_touch)
                    }
                }, { throwable: Throwable -> throwable.printStackTrace() })
        )
    }

    /**
     * True for the three types that carry a stored picture and use the image preview.
     */
    private fun isImage(): Boolean {
        return when (fieldTemplateUi.type) {
            Field.TYPE_IMAGE, Field.TYPE_PHOTO, Field.TYPE_SIGNATURE -> true
            else -> false
        }
    }

    /**
     * True only for the divider type.
     */
    private fun isDivider(): Boolean {
        return when (fieldTemplateUi.type) {
            Field.TYPE_DIVIDER -> true
            else -> false
        }
    }

    // Saves the selected type, then adapts the controls and previews to it.
    private fun setUpSpinnerListener() {
        // Runs each time the spinner reports a selection, including the first layout after
        // setupViews sets the adapter and selection.
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The old type is captured before the save changes it; the image branches compare
                // against it to decide whether the current picture should go.
                val previousType = fieldTemplateUi.type
                compositeDisposable.add(
                    Completable.create { emitter ->
                        fieldTemplateUi.type = position
                        viewModel.updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // Each branch sets the full visibility of the size, alignment, spinner
                            // and max-size controls and selects the preview page, so no control
                            // keeps a state left over from the previous type.
                            when (position) {
                                Field.TYPE_LABEL -> {
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    // A template with a parentId is a child of a horizontal
                                    // template: its type spinner and type label are hidden, so
                                    // only top-level fields can change type.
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
                                    // Page 0 of both flippers gives the label preview.
                                    fieldPreviewFlipper.displayedChild = 0
                                    textPreviewViewFlipper.displayedChild = 0
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    // Restores the size bar from the stored size and sets the
                                    // preview text size to the real size, without the bar offset.
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewsTextSize(fieldTemplateUi.size)
                                }
                                Field.TYPE_TEXT -> {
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
                                // For a child image the alignment and max-size controls are
                                // hidden, so only top-level images can stretch or align.
                                Field.TYPE_IMAGE -> { //image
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
                                    // Switching to image from any other type, photo and signature
                                    // included, deletes the stored file and shows the image
                                    // placeholder in FAILED state; re-selecting image keeps it.
                                    if (previousType != 2) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_image)
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                Field.TYPE_PHOTO -> { //photo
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
                                    if (previousType != 3) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_photo)
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                Field.TYPE_SIGNATURE -> { //signature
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
                                    if (previousType != 4) {
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_signature)
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    sizeSeekBar.progress = fieldTemplateUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldTemplateUi)
                                }
                                // The divider uses its own seek bar and value label; the text size
                                // controls stay INVISIBLE rather than GONE.
                                Field.TYPE_DIVIDER -> { //divider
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
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    dividerSizeSeekBar.progress =
                                        fieldTemplateUi.size - 1 //seek bar starts at zero, divider size at one
                                    dividerSizeValue.text =
                                        (dividerSizeSeekBar.progress + 1).toString()
                                    setDividerSize()
                                }
                                // A horizontal template has no size, alignment or max-size
                                // controls and shows the slot page; its slot icons are set by
                                // setupViews.
                                Field.TYPE_HORIZONTAL -> {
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

            // Clearing the selection changes nothing.
            override fun onNothingSelected(parent: AdapterView<*>) = Unit
        }
    }

    /**
     * Deletes the stored picture file on an io thread, then empties data in the working copy on
     * the main thread. Nothing is saved here, so the empty value is stored only with the next
     * updateFieldTemplate call. Does nothing when data is already empty.
     */
    private fun deleteImageAsync() {
        if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
            val completable: Completable =
                Completable.create { emitter: CompletableEmitter ->
                    InternalFileManager.instance.deleteImage(requireContext().applicationContext, fieldTemplateUi.data)
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Clears the name only after the file is gone, so a failed delete keeps the template
            // pointing at its file.
            val onComplete : () -> Unit = {
                fieldTemplateUi.data = ""
            }
            val onError : (Throwable) -> Unit = {
                it.printStackTrace()
            }
            this.compositeDisposable.add(completable.subscribe(onComplete,onError))
        }
    }

    /**
     * Handles both the style group and the alignment group. It changes the preview and the working
     * copy only for a button that is now checked, then saves the template on an io thread.
     */
    private fun onStyleRadioButtonClicked(view: View){
        val checked = (view as RadioButton).isChecked
        // Alignment values: 0 = start, 1 = centre, 2 = end
        when(view.id){
            R.id.textRadioNormal -> if (checked) {
                setPreviewsStyle(Typeface.NORMAL)
                fieldTemplateUi.style = Typeface.NORMAL
            }
            R.id.textRadioBold -> if (checked) {
                setPreviewsStyle(Typeface.BOLD)
                fieldTemplateUi.style = Typeface.BOLD
            }
            R.id.textRadioItalic -> if (checked) {
                setPreviewsStyle(Typeface.ITALIC)
                fieldTemplateUi.style = Typeface.ITALIC
            }
            R.id.textRadioStart -> if (checked) {
                fieldTemplateUi.alignment = Field.ALIGNMENT_START
                setPreviewAlignment(fieldTemplateUi)
            }
            R.id.textRadioCenter -> if (checked) {
                fieldTemplateUi.alignment = Field.ALIGNMENT_CENTER
                setPreviewAlignment(fieldTemplateUi)
            }
            R.id.textRadioEnd -> if (checked) {
                fieldTemplateUi.alignment = Field.ALIGNMENT_END
                setPreviewAlignment(fieldTemplateUi)
            }
        }
        // Saves the template, including the style or alignment just chosen, on the io scheduler.
        val completable: Completable =
            Completable.create {emitter: CompletableEmitter ->
                viewModel .updateFieldTemplate(fieldTemplateUi.toFieldTemplate())
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val onComplete: () -> Unit = {
        }
        val onError: (Throwable) -> Unit = {
            it.printStackTrace()
        }
        this.compositeDisposable.add(completable.subscribe(onComplete,onError))
    }
    // Field types: 2 = image, 3 = photo, 4 = signature
    private fun onSelectImage(){
        // Starts the picker that matches the current type; the result comes back to
        // onActivityResult under the same request code. Other types start nothing.
        when (fieldTemplateUi.type){
            Field.TYPE_IMAGE -> {
                // Opens the system document picker restricted to openable image files.
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_CODE_IMAGE)
            }
            Field.TYPE_PHOTO -> {
                // The scanner and signature screens are this app's own activities and return their
                // result through onActivityResult.
                startActivityForResult(Intent(activity, ScannerActivity::class.java), REQUEST_CODE_SCANNER)
            }
            Field.TYPE_SIGNATURE -> {
                startActivityForResult(Intent(activity, SignatureActivity::class.java), REQUEST_CODE_SIGNATURE)
            }
        }
    }

    /**
     * Dispatches by view id, so any view registered with this listener whose id is not listed here
     * is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Both colour panels have this id. The dialog opens on the current colour with no
            // alpha slider and reports back through onColorSelected.
            R.id.cpv_color_panel_view -> {
                val dialog = ColorPickerDialog.newBuilder()
                    .setColor(fieldTemplateUi.color)
                    .setShowAlphaSlider(false)
                    .create()
                dialog.setColorPickerDialogListener(this)
                dialog.show(activity?.supportFragmentManager!!, "ColorPickerDialog")
            }
            R.id.textRadioNormal -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.textRadioBold -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.textRadioItalic -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.textRadioStart -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.textRadioCenter -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.textRadioEnd -> {
                onStyleRadioButtonClicked(v)
            }
            R.id.loadingImageView -> {
                onSelectImage()
            }
            R.id.horizontalStart -> {
                showHorizontalPopup(horizontalStart, R.menu.menu_horizontal_start)
            }
            R.id.horizontalCentre -> {
                showHorizontalPopup(horizontalCentre, R.menu.menu_horizontal_centre)
            }
            R.id.horizontalEnd -> {
                showHorizontalPopup(horizontalEnd, R.menu.menu_horizontal_end)
            }
        }
    }

    /**
     * Shows the given menu anchored to the clicked slot, with this fragment handling the chosen
     * item.
     */
    private fun showHorizontalPopup(v: View, menuResourceId: Int)
    {
        val popup = PopupMenu(activity, v)
        popup.menuInflater.inflate(menuResourceId, popup.menu)
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    // Field types: 0 = label, 1 = text, 2 = image, 3 = photo, 4 = signature.
    // Positions: 0 = start, 1 = centre, 2 = end.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Each item maps to a child type and a slot for addChildField, or to a slot for
        // removeChildField. A null item falls to the else branch.
        when (item?.itemId) {
            R.id.label_start -> addChildField(
                Field.TYPE_LABEL,
                0
            )
            R.id.text_start -> addChildField(
                Field.TYPE_TEXT,
                0
            )
            R.id.image_start -> addChildField(
                Field.TYPE_IMAGE,
                0
            )
            R.id.photo_start -> addChildField(
                Field.TYPE_PHOTO,
                0
            )
            R.id.signature_start -> addChildField(
                Field.TYPE_SIGNATURE,
                0
            )
            R.id.remove_start -> removeChildField(0)
            R.id.label_centre -> addChildField(
                Field.TYPE_LABEL,
                1
            )
            R.id.text_centre -> addChildField(
                Field.TYPE_TEXT,
                1
            )
            R.id.image_centre -> addChildField(
                Field.TYPE_IMAGE,
                1
            )
            R.id.photo_centre -> addChildField(
                Field.TYPE_PHOTO,
                1
            )
            R.id.signature_centre -> addChildField(
                Field.TYPE_SIGNATURE,
                1
            )
            R.id.remove_centre -> removeChildField(1)
            R.id.label_end -> addChildField(
                Field.TYPE_LABEL,
                2
            )
            R.id.text_end -> addChildField(
                Field.TYPE_TEXT,
                2
            )
            R.id.image_end -> addChildField(
                Field.TYPE_IMAGE,
                2
            )
            R.id.photo_end -> addChildField(
                Field.TYPE_PHOTO,
                2
            )
            R.id.signature_end -> addChildField(
                Field.TYPE_SIGNATURE,
                2
            )
            R.id.remove_end -> removeChildField(2)
            else -> return false
        }
        // Returns true only for the items handled above, so items this fragment does not know are
        // left to other handlers.
        return true
    }

    /**
     * Creates the child on an io thread, then reruns setupViews on the main thread so the slot
     * icons show the new child. Requires a non-null pageId.
     */
    private fun addChildField(fieldType: Int, position: Int) {
        compositeDisposable.add(viewModel.createNewChildFieldTemplate(pageId!!, fieldType, position, fieldTemplateUi.fieldId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({setupViews()}, {e -> e.printStackTrace()}))
    }

    /**
     * Deletes the child in the given slot under this template, then reruns setupViews so the freed
     * slot shows the touch icon again.
     */
    private fun removeChildField(position:Int) {
        compositeDisposable.add(viewModel.deleteChildFieldTemplate(fieldTemplateUi.fieldId, position)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({setupViews()}, {e -> e.printStackTrace()}))
    }

    /**
     * View.setPadding takes left, top, right, bottom in pixels, so marginStart is applied to the
     * left edge and marginEnd to the right.
     */
    private fun setPadding(view: View) {
        view.setPadding(fieldTemplateUi.marginStart,
                        fieldTemplateUi.marginTop,
                        fieldTemplateUi.marginEnd,
                        fieldTemplateUi.marginBottom)
    }

    /**
     * Only the label and text previews take a typeface; the image view is skipped.
     */
    private fun setPreviewsStyle(style: Int) {
        (previewViews[0] as TextView).setTypeface(null, style)
        (previewViews[1] as TextView).setTypeface(null, style)
    }

    /**
     * TextView.textSize is in scaled pixels, so a size of 12 shows as 12 sp.
     */
    private fun setPreviewsTextSize(size: Int) {
        (previewViews[0] as TextView).textSize = size.toFloat()
        (previewViews[1] as TextView).textSize = size.toFloat()
    }

    /**
     * The divider preview uses the same colour as the text.
     */
    private fun setPreviewsTextColor(color: Int) {
        (previewViews[0] as TextView).setTextColor(color)
        (previewViews[1] as TextView).setTextColor(color)
        divider.setBackgroundColor(color)
    }

    /**
     * Applies the same margins to both text previews, the image view and the padding layout, so
     * every preview page shows the same spacing.
     */
    private fun setPreviewsPadding() {
        setPadding(previewViews[0])
        setPadding(previewViews[1])
        setPadding(loadingImageView)
        setPadding(paddingLayout)
    }

    /**
     * The text flipper gets the background colour too, so the area around a short preview text
     * matches.
     */
    private fun setPreviewsBgColor(color: Int) {
        (previewViews[0] as TextView).setBackgroundColor(color)
        (previewViews[1] as TextView).setBackgroundColor(color)
        textPreviewViewFlipper.setBackgroundColor(color)
    }

    /**
     * Closing the colour dialog without a choice changes nothing.
     */
    override fun onDialogDismissed(dialogId: Int) { }

    /**
     * Updates both panels, the previews and the working copy at once on the main thread, then
     * saves the template on the io scheduler.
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

    /**
     * The divider fills the width and is fieldTemplateUi.size pixels tall; a size of 3 gives a 3
     * px line.
     */
    private fun setDividerSize() {
        divider.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fieldTemplateUi.size)
    }

    /**
     * Positions every preview inside its frame from the alignment, and sizes the image view from
     * the size and max-size values.
     */
    private fun setPreviewAlignment(fieldTemplateUi: FieldTemplateUi) {
        // 0 = start, 1 = center, 2 = end
        val gravity: Int
        when (fieldTemplateUi.alignment) {
            Field.ALIGNMENT_START -> {
                gravity = Gravity.START
            }

            Field.ALIGNMENT_CENTER -> {
                gravity = Gravity.CENTER_HORIZONTAL
            }

            Field.ALIGNMENT_END -> {
                gravity = Gravity.END
            }
            else -> {
                gravity = Gravity.NO_GRAVITY
            }
        }

        // Both text previews share this one wrap-content parameter object, aligned by the chosen
        // gravity.
        val wrapContentLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        wrapContentLayoutParams.gravity = gravity

        var imageViewLayoutParams: FrameLayout.LayoutParams
        // For an image type with max size on, the image spans the full width; otherwise it is a
        // square of size * 10 pixels, so a size of 12 gives 120 by 120.
        if (isImage() && fieldTemplateUi.booleanValue)
            imageViewLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        else
            imageViewLayoutParams = FrameLayout.LayoutParams(fieldTemplateUi.size*10,
                fieldTemplateUi.size*10)

        imageViewLayoutParams.gravity = gravity

        // The image view is recognised by its id, not by its index in previewViews.
        for (view in previewViews)
            if (view.id == R.id.imageView)
                view.layoutParams = imageViewLayoutParams
            else
                view.layoutParams = wrapContentLayoutParams
    }


    /**
     * clear() cancels pending saves, loads and child queries so their main-thread callbacks do not
     * touch views after destruction, while leaving the container usable.
     */
    override fun onDestroy() {
        compositeDisposable.clear()

        super.onDestroy()
    }

    /**
     * Argument keys used by instance() and read back in onActivityCreated, setupViews and
     * onImageSelected.
     */
    companion object {
        private const val PAGE_ID = "pageId"
        private const val FIELD_ID = "fieldId"
        private const val BACKGROUND_COLOR = "backgroundColor"
        private const val IMAGE_QUALITY = "imageQuality"

        /**
         * Builds the fragment with its page, field, background colour and image quality in the
         * arguments bundle, and hands the listener directly to the new instance.
         */
        fun instance(pageId: Long, fieldId: Long, backgroundColor: Int, imageQuality: Int, listenerTemplate: FieldTemplateFragmentListener): FieldTemplateFragment {
            val frag = FieldTemplateFragment()
            val b = Bundle()
            b.putLong(PAGE_ID, pageId)
            b.putLong(FIELD_ID, fieldId)
            b.putInt(BACKGROUND_COLOR, backgroundColor)
            b.putInt(IMAGE_QUALITY, imageQuality)
            frag.arguments = b
            // Set on the field directly, since a listener object is not put into the bundle.
            frag.listenerTemplate = listenerTemplate
            return frag
        }

        /**
         * Request codes sent by onSelectImage and matched in onActivityResult; each picker has its
         * own value.
         */
        const val REQUEST_CODE_IMAGE = 834
        const val REQUEST_CODE_SCANNER = 835
        const val REQUEST_CODE_SIGNATURE = 836
    }

}
