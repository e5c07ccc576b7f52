/*
 * Edits the properties of one form field and previews it live. The fragment observes that field
 * from an activity-scoped FormViewModel and copies each new value into the mutable fieldUi.
 * setupViews then fills the editor widgets from fieldUi and attaches the change listeners. Each
 * listener changes fieldUi and persists it with viewModel.updateField(fieldUi.toField()) on the io
 * scheduler, then adjusts the previews on the main thread. Selecting a type in the spinner
 * switches which controls and preview pages are shown. Image-type fields load a bitmap from a
 * picker, scanner or signature activity into internal storage, and horizontal fields manage child
 * fields in three numbered slots through popup menus.
 */
package com.tortavio.formcreator.ui.properties.field

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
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
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.ui.widget.LoadingImageView
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * The fragment is its own listener for widget clicks, for observing the field, for popup menu
 * items and for the color dialog, so every callback shares the same fieldUi copy and the same
 * compositeDisposable.
 */
class FieldFragment : Fragment(), View.OnClickListener, Observer<Field?>, PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    /**
     * In the shown code, onImageSelected reports true before background image processing starts
     * and false when it succeeds or fails, so a host can show or hide a progress indicator.
     */
    interface FieldFragmentListener {
        /**
         * Called on the main thread: directly from onImageSelected for true, and from the
         * main-thread observer callbacks for false.
         */
        fun onProgressChanged(inProgress: Boolean)
    }

    companion object {
        /**
         * Each request code is passed to startActivityForResult by onSelectImage for one image
         * type, and onActivityResult uses it to pick how to turn the returned Intent into a Uri.
         */
        const val REQUEST_CODE_IMAGE = 834
        const val REQUEST_CODE_SCANNER = 835
        const val REQUEST_CODE_SIGNATURE = 836

        /**
         * Bundle keys shared by instance(), which writes the arguments, and by the readers in
         * onActivityCreated, setupViews and onImageSelected.
         */
        private const val PAGE_ID: String = "pageId"
        private const val FIELD_ID: String = "fieldId"
        private const val BACKGROUND_COLOR: String = "backgroundColor"
        private const val IMAGE_QUALITY: String = "imageQuality"
        private const val IS_NEW: String = "isNew"

        /**
         * Builds the fragment and puts the page and field ids, preview background color, image
         * quality and isNew flag in its arguments bundle, so these values survive when the system
         * recreates the fragment.
         */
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
            // system recreates from saved state has no listener set.
            fragment.listener = listener
            return fragment
        }
    }

    /**
     * Stays null until onActivityCreated reads it, and addChildField dereferences it with !!, so
     * child creation must not happen earlier.
     */
    private var pageId: Long? = null
    private lateinit var labelField: View
    private lateinit var textLayout: View
    private lateinit var fieldNameText: EditText
    private lateinit var labelTextValue: TextView
    private lateinit var textTextValue: EditText
    private lateinit var textTextLayout: View
    /**
     * The working copy of the observed field, first assigned in onChanged. It is mutated in place
     * by every handler before being converted back with toField() and saved. Code that reads it
     * before the first non-null emission throws UninitializedPropertyAccessException.
     */
    private lateinit var fieldUi: FieldUi
    private lateinit var sizeSeekBar: SeekBar
    private lateinit var sizeValue: TextView
    private lateinit var dividerSizeValue: TextView
    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var sizeLabel: TextView
    private lateinit var marginStartSeekBar: SeekBar
    private lateinit var marginEndSeekBar: SeekBar
    private lateinit var marginTopSeekBar: SeekBar
    private lateinit var marginBottomSeekBar: SeekBar
    private lateinit var startValue: TextView
    private lateinit var endValue: TextView
    private lateinit var topValue: TextView
    private lateinit var bottomValue: TextView
    private lateinit var fieldPreviewFlipper: ViewFlipper
    private lateinit var horizontalStart: RelativeLayout
    private lateinit var horizontalCentre: RelativeLayout
    private lateinit var horizontalEnd: RelativeLayout
    /**
     * The tappable image preview. Its state field drives the loading, loaded and failed display,
     * and tapping it calls onSelectImage.
     */
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var paddingLayout: RelativeLayout

    /**
     * Checkbox bound to fieldUi.booleanValue. For image types, a checked box makes the preview
     * full width and disables the manual size controls.
     */
    private lateinit var maxSize: CheckBox

    private lateinit var textAlignmentLabel: View
    private lateinit var textAlignmentLabelRadioGroup: View
    private lateinit var textStyleRadioGroup: View
    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var typeSpinner: Spinner
    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView
    private lateinit var typeLabel: TextView
    private lateinit var divider: View
    private lateinit var viewModel: FormViewModel
    /**
     * Position matters: index 0 is the label preview, index 1 the text preview and index 2 the
     * image view. The style, size, color and background helpers cast indices 0 and 1 to TextView,
     * and setPreviewAlignment tells the image apart by its id.
     */
    private val previewViews = ArrayList<View>()
    /**
     * Holds the image loads, spinner writes, child-field queries, maxSize, color and style
     * subscriptions. The text and seek bar stream subscriptions in setupViews and
     * setupTextListeners are not added to it. It is cleared only in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set only by instance(), so a fragment restored by the system leaves it uninitialized.
     */
    private lateinit var listener: FieldFragmentListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the provider to the activity gives this fragment the same FormViewModel instance
        // as the other fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(FormViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.content_field, container, false)
        fieldNameText = root.findViewById(R.id.fieldName)
        typeSpinner = root.findViewById(R.id.typeSpinner)
        divider = root.findViewById(R.id.divider)
        maxSize = root.findViewById(R.id.maxSize)
        textAlignmentLabel = root.findViewById(R.id.textAlignmentLabel)
        textAlignmentLabelRadioGroup = root.findViewById(R.id.textAlignmentLabelRadioGroup)
        labelTextValue = root.findViewById(R.id.labelTextValue)
        textTextValue = root.findViewById(R.id.textTextValue)
        sizeSeekBar = root.findViewById(R.id.sizeSeekBar)
        // The color panel sits several levels deep inside an included layout, so the lookup goes
        // through each container by id. Both panels end up with the same id, cpv_color_panel_view,
        // which is how onClick recognises either one.
        colorValue = root.findViewById<RelativeLayout>(R.id.textColorInclude)
            .findViewById<RelativeLayout>(R.id.color)
            .findViewById<FrameLayout>(R.id.colorRound)
            .findViewById(R.id.cpv_color_panel_view)
        dividerColorValue = root.findViewById<RelativeLayout>(R.id.dividerColorInclude)
            .findViewById(R.id.cpv_color_panel_view)
        sizeValue = root.findViewById(R.id.sizeValue)
        dividerSizeValue = root.findViewById(R.id.dividerSizeValue)
        marginStartSeekBar = root.findViewById(R.id.marginStartSeekBar)
        marginEndSeekBar = root.findViewById(R.id.marginEndSeekBar)
        marginTopSeekBar = root.findViewById(R.id.marginTopSeekBar)
        marginBottomSeekBar = root.findViewById(R.id.marginBottomSeekBar)
        dividerSizeSeekBar = root.findViewById(R.id.dividerSizeSeekBar)
        startValue = root.findViewById(R.id.startValue)
        endValue = root.findViewById(R.id.endValue)
        topValue = root.findViewById(R.id.topValue)
        bottomValue = root.findViewById(R.id.bottomValue)
        fieldPreviewFlipper = root.findViewById(R.id.fieldPreviewFlipper)
        // The style and alignment radio buttons use this fragment's onClick instead of a group
        // listener, and onStyleRadioButtonClicked then reads each button's checked state.
        root.findViewById<View>(R.id.textRadioNormal).setOnClickListener(this)
        root.findViewById<View>(R.id.textRadioBold).setOnClickListener(this)
        root.findViewById<View>(R.id.textRadioItalic).setOnClickListener(this)
        root.findViewById<View>(R.id.textRadioStart).setOnClickListener(this)
        root.findViewById<View>(R.id.textRadioCenter).setOnClickListener(this)
        root.findViewById<View>(R.id.textRadioEnd).setOnClickListener(this)
        root.findViewById<View>(R.id.loadingImageView).setOnClickListener(this)
        horizontalStart = root.findViewById(R.id.horizontalStart)
        horizontalCentre = root.findViewById(R.id.horizontalCentre)
        horizontalEnd = root.findViewById(R.id.horizontalEnd)
        horizontalStart.setOnClickListener(this)
        horizontalCentre.setOnClickListener(this)
        horizontalEnd.setOnClickListener(this)
        labelField = root.findViewById(R.id.labelField)
        textStyleRadioGroup = root.findViewById(R.id.textStyleRadioGroup)
        textPreviewViewFlipper = root.findViewById(R.id.textPreviewViewFlipper)
        loadingImageView = root.findViewById(R.id.loadingImageView)
        sizeLabel = root.findViewById(R.id.sizeLabel)
        typeLabel = root.findViewById(R.id.typeLabel)
        textLayout = root.findViewById(R.id.textLayout)
        textTextLayout = root.findViewById(R.id.textTextLayout)
        paddingLayout = root.findViewById(R.id.paddingLayout)

        // onCreateView can run again for the same fragment instance when its view is recreated.
        // Clearing the list first keeps indices 0 to 2 pointing at the views of the new layout
        // rather than at views from a discarded one.
        previewViews.clear()
        previewViews.add(root.findViewById(R.id.labelPreview))
        previewViews.add(root.findViewById(R.id.textPreview))
        previewViews.add(root.findViewById(R.id.imageView))

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bundle.getLong returns 0 for a missing key. The -1 fallback below therefore applies only
        // when there are no arguments at all.
        pageId = arguments?.getLong(PAGE_ID)
        val fieldId = arguments?.getLong(FIELD_ID) ?: -1L
        // With no field id nothing is observed, so onChanged, and with it setupViews, never runs
        // and fieldUi stays unset.
        if (fieldId != -1L) {
            // The view is the lifecycle owner, so the observation ends with this fragment's view.
            viewModel.getField(fieldId).observe(viewLifecycleOwner, this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every branch requires RESULT_OK and a non-null Intent. A cancelled picker, or a result
        // with no data Uri, leaves the field and its image untouched.
        when(requestCode){
            REQUEST_CODE_IMAGE -> {
                if (RESULT_OK == resultCode && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        onImageSelected(uri)
                    }
                }
            }
            REQUEST_CODE_SCANNER -> {
                if (RESULT_OK == resultCode && data != null) {
                    // the returned data holds a file path rather than a content uri
                    val file = data.data
                    if (file != null) {
                        // Wrapping the path in File and Uri.fromFile produces a file: Uri, which
                        // getBitmapFromUri can then open through the content resolver like the
                        // other two sources.
                        onImageSelected(Uri.fromFile(File(file.toString())))
                    }
                }
            }
            REQUEST_CODE_SIGNATURE -> {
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
        // Returns early for a null field, and also when the converted value equals the current
        // copy, for example an emission carrying exactly what this fragment already wrote into
        // fieldUi. In that case the views are not rebound and no further set of listeners is
        // attached.
        if(field == null || (::fieldUi.isInitialized && fieldUi == field.toFieldUi())){
            return
        }
        fieldUi = field.toFieldUi()
        // Each image type gets its placeholder icon before any stored bitmap is loaded. Other
        // types leave the image view as it was.
        when(fieldUi.type){
            Field.TYPE_PHOTO ->{
                loadingImageView.setImageResource(R.mipmap.ic_photo)
            }
            Field.TYPE_IMAGE -> {
                loadingImageView.setImageResource(R.mipmap.ic_image)
            }
            Field.TYPE_SIGNATURE -> {
                loadingImageView.setImageResource(R.mipmap.ic_signature)
            }
        }
        // Runs only for a field value that differs from the previous one, so every distinct
        // emission rebinds all widgets and subscribes its listeners again.
        setupViews()
    }

    override fun onResume() {
        setUpSpinnerListener()
        super.onResume()
    }

    override fun onPause() {
        typeSpinner.onItemSelectedListener = null
        super.onPause()
    }

    /**
     * Sequence: show LOADING, notify the listener, then decode and store the image on the io
     * scheduler, then show the bitmap or FAILED on the main thread. Returns quietly when the
     * fragment has no activity, because the work below needs its content resolver and application
     * context.
     */
    private fun onImageSelected(uri: Uri) {
        if (activity == null) {
            return
        }
        loadingImageView.state = LoadingImageView.State.LOADING
        // Captured once here so that the background lambda uses this activity reference rather
        // than calling requireActivity later, when the fragment may already be detached.
        val activity = requireActivity()
        try {
            if(!::listener.isInitialized){
                setUpSpinnerListener()
            }
            // Reads the lateinit listener, which throws when the fragment was not created through
            // instance(). That exception lands in the catch below, which marks the image as
            // FAILED.
            listener.onProgressChanged(true)

            // Single.create routes exceptions thrown in its body to the error callback. A decode
            // failure or an IOException from getBitmapFromUri therefore ends in onError, and the
            // old image is deleted only after decoding has returned.
            val imgObservable = Single.create<Bitmap> { emitter ->
                val bitmap = getBitmapFromUri(uri)
                // if there is an image previous in this field, delete it
                if (!TextUtils.isEmpty(fieldUi.data)) {
                    InternalFileManager.getInstance().deleteImage(
                        activity.applicationContext, fieldUi.data)
                }

                // prepare a new file for saving the image.
                fieldUi.data = System.currentTimeMillis().toString()
                // The field is saved with its new file name before the bitmap is written, so the
                // stored record already refers to the new name while saveImage runs.
                viewModel.updateField(fieldUi.toField())
                // run the saving file
                InternalFileManager.getInstance().saveImage(
                    activity.applicationContext, fieldUi.data, bitmap,
                    arguments?.getInt(IMAGE_QUALITY)!!)
                emitter.onSuccess(bitmap)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            compositeDisposable.add(imgObservable.subscribe({
                // onSuccess
                loadingImageView.state = LoadingImageView.State.LOADED
                loadingImageView.setImageBitmap(it)
                listener.onProgressChanged(false)
            }, {
                // onError
                listener.onProgressChanged(false)
                loadingImageView.state = LoadingImageView.State.FAILED
            }))
        } catch (e: Exception) {
            // Reached only for exceptions thrown while the chain is being built or subscribed.
            // Failures of the background work are handled by the error callback above instead.
            loadingImageView.state = LoadingImageView.State.FAILED
            Log.e("", "", e)
        }
    }



    /**
     * Opens the Uri read-only through the content resolver and decodes the bitmap from the raw
     * descriptor. The !! throws when the resolver returns no descriptor. The descriptor is closed
     * right after decoding, because the decoded bitmap does not depend on it.
     */
    @Throws(IOException::class)
    private fun getBitmapFromUri(uri: Uri): Bitmap {
        val parcelFileDescriptor = requireActivity().contentResolver.openFileDescriptor(uri, "r")
        val fileDescriptor = parcelFileDescriptor!!.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor.close()
        return image
    }

    /**
     * Fills every editor widget and preview from fieldUi and attaches the change streams. It is
     * called from onChanged and again after a child field is added or removed. The isAdded check
     * stops those async callbacks from touching views or resources after the fragment has been
     * detached.
     */
    private fun setupViews() {
        if (!isAdded) {
            return
        }
        fieldNameText.setText(fieldUi.name)
        // Places the cursor after the last character of the name, so further typing appends to it.
        fieldNameText.setSelection(fieldUi.name.length)

        //Set text value
        when (fieldUi.type) {
            // label
            Field.TYPE_LABEL -> {
                (previewViews[0] as TextView).text = fieldUi.stringValue
                // An empty stored hint falls back to the default label hint from resources, so the
                // box never shows a blank hint.
                labelTextValue.text = fieldUi.stringValue
                if (TextUtils.isEmpty(fieldUi.hint)) {
                    labelTextValue.hint = getString(R.string.label_hint)
                } else {
                    labelTextValue.hint = fieldUi.hint
                }
            }
            // text
            Field.TYPE_TEXT -> {
                (previewViews[0] as TextView).text = fieldUi.stringValue
                // For text fields the stored string goes into the editable box. Its RxTextView
                // stream, set up in setupTextListeners, then mirrors it into the preview.
                textTextValue.setText(fieldUi.stringValue)
                if (TextUtils.isEmpty(fieldUi.hint)) {
                    textTextValue.hint = getString(R.string.text_hint)
                } else {
                    textTextValue.hint = fieldUi.hint
                }
            }
        }
        // Checks the matching radio button and styles both text previews. A style value other than
        // NORMAL, BOLD or ITALIC, such as BOLD_ITALIC, leaves both untouched.
        when (fieldUi.style) {
            Typeface.NORMAL -> {
                requireView().findViewById<RadioButton>(R.id.textRadioNormal).isChecked =
                    true
                setPreviewsStyle(Typeface.NORMAL)
            }
            Typeface.BOLD -> {
                requireView().findViewById<RadioButton>(R.id.textRadioBold).isChecked =
                    true
                setPreviewsStyle(Typeface.BOLD)
            }
            Typeface.ITALIC -> {
                requireView().findViewById<RadioButton>(R.id.textRadioItalic).isChecked =
                    true
                setPreviewsStyle(Typeface.ITALIC)
            }
        }
        // Both seek bars start at progress 0, so an offset maps them onto sizes: size 14 gives
        // text progress 9 and label "14", and a divider size of 3 gives progress 2 and label "3".
        // SeekBar clamps negative progress to 0, so a stored size of 3 appears as "5" on the text
        // bar. Both bars read the same fieldUi.size, which serves as text or image size or as
        // divider thickness depending on the type.
        sizeSeekBar.progress = fieldUi.size - 5
        sizeValue.text = (sizeSeekBar.progress + 5).toString()
        dividerSizeSeekBar.progress = fieldUi.size - 1
        dividerSizeValue.text = (dividerSizeSeekBar.progress + 1).toString()
        // For image types, booleanValue means full width, so the manual size controls are disabled
        // while it is set.
        if (isImage()) {
            sizeValue.isEnabled = !fieldUi.booleanValue
            sizeSeekBar.isEnabled = !fieldUi.booleanValue
        }
        colorValue.setColor(fieldUi.color)
        dividerColorValue.setColor(fieldUi.color)
        setPreviewsTextColor(fieldUi.color)
        // The preview background comes from the fragment arguments, not from the field, so it
        // reflects the page color supplied by the caller.
        setPreviewsBgColor(requireArguments().getInt(BACKGROUND_COLOR))
        divider.setBackgroundColor(fieldUi.color)
        // The four margin values are applied as padding on the previews, as setPreviewsPadding
        // shows.
        setPreviewsPadding()
        when (fieldUi.alignment) {
            Field.ALIGNMENT_START -> {
                requireView().findViewById<RadioButton>(R.id.textRadioStart).isChecked =
                    true
                // Alignment also decides the gravity of the image preview, so the same call
                // positions the text and image previews.
                setPreviewAlignment(fieldUi)
            }
            Field.ALIGNMENT_CENTER -> {
                requireView().findViewById<RadioButton>(R.id.textRadioCenter).isChecked =
                    true
                setPreviewAlignment(fieldUi)
            }
            Field.ALIGNMENT_END -> {
                requireView().findViewById<RadioButton>(R.id.textRadioEnd).isChecked =
                    true
                setPreviewAlignment(fieldUi)
            }
        }
        // Both panels open the same color dialog. The chosen color is stored once in fieldUi.color
        // and drives both the text color and the divider color.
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
        // setOnClickListener replaces any earlier listener, so repeated setupViews calls leave a
        // single handler. The flag is saved on the io scheduler first, and only then are the size
        // controls toggled and the image preview laid out again on the main thread.
        maxSize.setOnClickListener {
            compositeDisposable.add(
                Completable.create { emitter ->
                    fieldUi.booleanValue = maxSize.isChecked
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

        // Saves the name only after typing pauses for 300 ms. RxTextView.textChanges emits the
        // current text as soon as it is subscribed, so each setupViews call also triggers one save
        // of the unchanged name.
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
        // Attaches the label or text content stream that matches the current type.
        setupTextListeners()
        // doOnNext runs before the debounce, on the thread that delivers the change, so the
        // preview and label follow the drag live. Only the value that is still current after 300
        // ms without change is stored. For example, dragging quickly from progress 9 to 12 shows
        // 14 to 17 live and saves only size 17.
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
                        // The image preview's box is size*10 pixels, so it is laid out again with
                        // the newly saved size.
                        if (isImage()) {
                            setPreviewAlignment(fieldUi)
                        }
                    }
                    .subscribe(
                        {}, { }
                    )
            }
        // The divider bar uses an offset of 1, so its smallest thickness is 1: progress 3 saves
        // size 4. After the save, setDividerSize resizes the divider preview.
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
        // Margins are stored as the raw progress with no offset. Progress 16 saves marginStart 16,
        // which setPreviewsPadding then applies as 16 pixels of padding.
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

        // Spinner positions are used directly as field type values: setSelection(fieldUi.type)
        // selects by type, and onItemSelected stores position as the new type. The entries of
        // types_array must therefore be in the same order as the type constants.
        val adapter = ArrayAdapter.createFromResource(
            requireActivity().applicationContext, R.array.types_array,
            R.layout.spinner_item
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        // The listener is attached before the adapter and selection are set. The spinner then
        // reports its selection through it, and that callback configures the type-specific panels.
        // The callback also saves the type and, on the main thread, runs the visibility setup.
        setUpSpinnerListener()
        typeSpinner.adapter = adapter
        typeSpinner.setSelection(fieldUi.type)
        // Loads the stored bitmap on the io scheduler. An empty data name, or a null result from
        // loadImage through the !!, ends in the empty error callback, so the placeholder icon set
        // in onChanged stays visible.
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
                    for (content in contents) {
                        var layout: RelativeLayout? = null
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
                            when (content.type) {
                                Field.TYPE_LABEL -> layout.setBackgroundResource(R.mipmap.ic_title)
                                Field.TYPE_TEXT -> layout.setBackgroundResource(R.mipmap.ic_text)
                                Field.TYPE_IMAGE -> layout.setBackgroundResource(R.mipmap.ic_image)
                                Field.TYPE_PHOTO -> layout.setBackgroundResource(R.mipmap.ic_photo)
                                Field.TYPE_SIGNATURE -> layout.setBackgroundResource(R.mipmap.ic_signature)
                            }
                        }
                    }
                    for (layout in layouts) {
                        layout.setBackgroundResource(R.mipmap.ic_touch)
                    }
                }) { }
        )
    }

    /**
     * Logs stream errors from setupTextListeners through Timber, first as a message and then with
     * the throwable.
     */
    private fun onTextError(error: Throwable) {
        Timber.e("Error binding the Field Text values")
        Timber.e(error)
    }

    // Mirrors typed text into the preview right away and stores it once typing pauses
    private fun setupTextListeners() {
        // Both branches write into previewViews[0] and save into the same stringValue; they differ
        // only in which input widget they watch. Each call subscribes one more stream. It is
        // called from setupViews and from the label and text branches of the spinner listener.
        when(fieldUi.type) {
            Field.TYPE_LABEL -> RxTextView.textChanges(labelTextValue)
                .doOnNext { (previewViews[0] as TextView).text = it.toString() }
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribe {
                    val disposable = Completable.create { emitter ->
                        if(labelField.visibility == View.VISIBLE) {
                            fieldUi.stringValue = it.toString()
                            viewModel.updateField(fieldUi.toField())
                        }
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                    // The returned Disposable is not kept anywhere. Errors go to onTextError
                    // instead of being dropped.
                    disposable.subscribe({ }, { error -> onTextError(error) })
                }
            else -> RxTextView.textChanges(textTextValue)
                .doOnNext { (previewViews[0] as TextView).text = it.toString() }
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribe {
                    val disposable = Completable.create { emitter ->
                        if(labelField.visibility == View.VISIBLE) {
                            fieldUi.stringValue = it.toString()
                            viewModel.updateField(fieldUi.toField())
                        }
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                    disposable.subscribe({ }, { error -> onTextError(error) })
                }

        }
    }

    /**
     * True for the three types that hold a bitmap in fieldUi.data: image, photo and signature.
     */
    private fun isImage() : Boolean =(fieldUi.type == Field.TYPE_IMAGE || fieldUi.type == Field.TYPE_PHOTO || fieldUi.type == Field.TYPE_SIGNATURE)

    // Stores the chosen field type and switches the properties panel and its previews to match.
    private fun setUpSpinnerListener() {
        // Assigning the listener replaces any earlier one, so onResume and setupViews can both
        // call this. onPause sets it to null, so no selection event saves a type while the
        // fragment is paused.
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Captured before the asynchronous write changes fieldUi.type, so the image
                // branches below can compare the new type with the previous one.
                val oldType = fieldUi.type
                compositeDisposable.add(
                    Completable.create {
                        fieldUi.type = position
                        viewModel.updateField(fieldUi.toField())
                        it.onComplete()
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Runs on the main thread only after the new type has been saved. It
                            // shows the controls and preview page for that type;
                            // fieldPreviewFlipper page 0 is text, 1 image, 2 divider and 3
                            // horizontal.
                            when(position) {
                                Field.TYPE_LABEL -> {
                                    if (TextUtils.isEmpty(fieldUi.hint)){
                                        labelTextValue.hint = getString(R.string.label_hint)
                                    } else {
                                        labelTextValue.hint = fieldUi.hint
                                    }
                                    sizeLabel.visibility = View.VISIBLE
                                    dividerSizeSeekBar.visibility = View.INVISIBLE
                                    sizeSeekBar.visibility = View.VISIBLE
                                    dividerSizeValue.visibility = View.INVISIBLE
                                    sizeValue.visibility = View.VISIBLE
                                    // A field with a parent is a child inside a horizontal row. It
                                    // hides the type selector, so a child's type cannot be changed
                                    // from here.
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
                                    labelTextValue.text = fieldUi.stringValue
                                    // textPreviewViewFlipper page 0 shows the label preview; the
                                    // text branch below selects page 1.
                                    fieldPreviewFlipper.displayedChild = 0
                                    textPreviewViewFlipper.displayedChild = 0
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    // fieldUi.size is passed through unchanged, so the preview's
                                    // text size equals the stored value.
                                    setPreviewsTextSize(fieldUi.size)
                                    // Re-attaches the content stream for the new type, adding
                                    // another subscription next to the ones already created.
                                    setupTextListeners()
                                }
                                Field.TYPE_TEXT -> {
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
                                Field.TYPE_IMAGE -> {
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
                                    // Only a change into this type from another one discards the
                                    // old image file and shows the placeholder in FAILED state.
                                    // Selecting the same type again, as happens when the spinner
                                    // reports its initial selection, keeps the existing image.
                                    if (oldType != 2){
                                        deleteImageAsync()
                                        loadingImageView.setImageResource(R.mipmap.ic_image)
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    // Image sizes use the same offset of 5 as text, so size 12
                                    // shows progress 7 and a 120-pixel square preview.
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                Field.TYPE_PHOTO -> {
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
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                Field.TYPE_SIGNATURE -> {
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
                                        loadingImageView.state = LoadingImageView.State.FAILED
                                    }
                                    sizeSeekBar.progress = fieldUi.size - 5
                                    sizeValue.text = (sizeSeekBar.progress + 5).toString()
                                    setPreviewAlignment(fieldUi)
                                }
                                // Swaps the text size bar for the divider bar and hides
                                // labelField. This also stops content edits from being saved,
                                // through the visibility check in setupTextListeners.
                                Field.TYPE_DIVIDER -> {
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
                                    // Divider preview page; setDividerSize then resizes it to the
                                    // current thickness.
                                    fieldPreviewFlipper.displayedChild = 2
                                    maxSize.visibility = View.GONE
                                    sizeSeekBar.isEnabled = true
                                    sizeValue.isEnabled = true
                                    dividerSizeSeekBar.progress = fieldUi.size - 1
                                    dividerSizeValue.text = (dividerSizeSeekBar.progress + 1).toString()
                                    setDividerSize()
                                }
                                // Horizontal rows have no size of their own, so all size controls
                                // are removed from the layout. Page 3 shows the three slot buttons
                                // that open the child-field menus.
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
                        }, {
                            it.printStackTrace()
                        })
                )
            }
        }
    }

    /**
     * Does nothing when no file name is stored. On success, data is cleared only in memory, and it
     * reaches the database with the next updateField call. tryOnError drops the error when the
     * stream has already been disposed.
     */
    private fun deleteImageAsync() {
        if (!TextUtils.isEmpty(fieldUi.data)) {
            compositeDisposable.add(Completable.create {
                try {
                    InternalFileManager
                        .instance
                        .deleteImage(requireContext().applicationContext, fieldUi.data)
                    it.onComplete()
                } catch (e: Exception) {
                    it.tryOnError(e)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                fieldUi.data = ""
            }, Throwable::printStackTrace))
        }
    }

    /**
     * Applies the clicked style or alignment to fieldUi and the previews only when the button is
     * now checked. The save below runs for every click, checked or not.
     */
    private fun onStyleRadioButtonClicked(view: View) {

        // Is the button now checked?
        val checked = (view as RadioButton).isChecked

        // Check which radio button was clicked
        when (view.id) {
            R.id.textRadioNormal -> {
                if (checked) {
                    setPreviewsStyle(Typeface.NORMAL)
                    fieldUi.style = Typeface.NORMAL
                }
            }
            R.id.textRadioBold -> {
                if (checked) {
                    setPreviewsStyle(Typeface.BOLD)
                    fieldUi.style = Typeface.BOLD
                }
            }
            R.id.textRadioItalic -> {
                if (checked) {
                    setPreviewsStyle(Typeface.ITALIC)
                    fieldUi.style = Typeface.ITALIC
                }
            }
            R.id.textRadioStart -> {
                if (checked) {
                    fieldUi.alignment = Field.ALIGNMENT_START
                    setPreviewAlignment(fieldUi)
                }
            }
            R.id.textRadioCenter -> {
                if (checked) {
                    fieldUi.alignment = Field.ALIGNMENT_CENTER
                    setPreviewAlignment(fieldUi)
                }
            }
            R.id.textRadioEnd -> {
                if (checked) {
                    fieldUi.alignment = Field.ALIGNMENT_END
                    setPreviewAlignment(fieldUi)
                }
            }

        }

        // The save runs on the io scheduler. A failure is printed through printStackTrace and not
        // shown to the user.
        compositeDisposable.add(
            Completable.create { viewModel.updateField(fieldUi.toField()) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {

                    }, Throwable::printStackTrace
                )
        )
    }


    /**
     * Starts the source activity that matches the field type. Its result comes back through
     * onActivityResult, using the request code given here. Other types do nothing.
     */
    private fun onSelectImage() {
        when (fieldUi.type) {
            Field.TYPE_IMAGE -> {
                //chose the image
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // Restricts the system document picker to image MIME types. The returned content
                // Uri is then decoded through getBitmapFromUri.
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_CODE_IMAGE)
            }
            Field.TYPE_PHOTO -> {
                //open camera activity
                startActivityForResult(
                    Intent(activity, ScannerActivity::class.java),
                    REQUEST_CODE_SCANNER
                )
            }
            Field.TYPE_SIGNATURE -> {
                //open the signature draw activity
                startActivityForResult(
                    Intent(
                        activity,
                        SignatureActivity::class.java
                    ), REQUEST_CODE_SIGNATURE
                )
            }
        }
    }


    //when a widget is clicked
    override fun onClick(v: View) {
        // Dispatches on view id. Both color panels share cpv_color_panel_view, the six radio
        // buttons share one handler, and each slot opens its own menu resource.
        when (v.id) {
            R.id.cpv_color_panel_view -> {
                ColorPickerDialog.newBuilder()
                    .setColor(fieldUi.color)
                    .setShowAlphaSlider(false)
                    .create().apply {
                        setColorPickerDialogListener(this@FieldFragment)
                        // Shown on the activity's fragment manager. The !! throws when the
                        // fragment has no activity at that moment. Both color panels end up in
                        // onColorSelected.
                        show(this@FieldFragment.activity?.supportFragmentManager!!, "ColorPickerDialog")
                    }
            }
            R.id.textRadioNormal -> onStyleRadioButtonClicked(v)
            R.id.textRadioBold -> onStyleRadioButtonClicked(v)
            R.id.textRadioItalic -> onStyleRadioButtonClicked(v)
            R.id.textRadioStart -> onStyleRadioButtonClicked(v)
            R.id.textRadioCenter -> onStyleRadioButtonClicked(v)
            R.id.textRadioEnd -> onStyleRadioButtonClicked(v)
            R.id.loadingImageView -> onSelectImage()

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
     * Anchors the popup to the tapped slot. The menu resource decides which add and remove items
     * appear for that slot, and every item comes back to onMenuItemClick.
     */
    private fun showHorizontalPopup(v: View, menuResourceId: Int) {
        val menu = PopupMenu(activity, v)
        menu.menuInflater.inflate(menuResourceId, menu.menu)
        menu.setOnMenuItemClickListener(this)
        menu.show()
    }

    //adds or removes child field
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // Menu items map to a child type and a slot index: 0 is start, 1 centre and 2 end, the
        // same intValue that setupViews reads when it draws the slot icons. An unknown item
        // returns false, so the popup reports the click as not handled.
        when (item?.itemId) {
            R.id.label_start -> {
                addChildField(Field.TYPE_LABEL, 0)
            }
            R.id.text_start -> {
                addChildField(Field.TYPE_TEXT, 0)
            }
            R.id.image_start -> {
                addChildField(Field.TYPE_IMAGE, 0)
            }
            R.id.photo_start -> {
                addChildField(Field.TYPE_PHOTO, 0)
            }
            R.id.signature_start -> {
                addChildField(Field.TYPE_SIGNATURE, 0)
            }
            R.id.remove_start -> {
                removeChildField(0)
            }
            R.id.label_centre -> {
                addChildField(Field.TYPE_LABEL, 1)
            }
            R.id.text_centre -> {
                addChildField(Field.TYPE_TEXT, 1)
            }
            R.id.image_centre -> {
                addChildField(Field.TYPE_IMAGE, 1)
            }
            R.id.photo_centre -> {
                addChildField(Field.TYPE_PHOTO, 1)
            }
            R.id.signature_centre -> {
                addChildField(Field.TYPE_SIGNATURE, 1)
            }
            R.id.remove_centre -> {
                removeChildField(1)
            }
            R.id.label_end -> {
                addChildField(Field.TYPE_LABEL, 2)
            }
            R.id.text_end -> {
                addChildField(Field.TYPE_TEXT, 2)
            }
            R.id.image_end -> {
                addChildField(Field.TYPE_IMAGE, 2)
            }
            R.id.photo_end -> {
                addChildField(Field.TYPE_PHOTO, 2)
            }
            R.id.signature_end -> {
                addChildField(Field.TYPE_SIGNATURE, 2)
            }
            R.id.remove_end -> {
                removeChildField(2)
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Creates a child of this field at the given slot on the io scheduler. After it completes,
     * setupViews runs again to redraw the slot icons from a fresh getChildFields query, which also
     * attaches another round of listeners.
     */
    private fun addChildField(fieldType: Int, intValue: Int) {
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

    /**
     * Deletes the child at the given slot of this field, then rebinds the views in the same way as
     * addChildField.
     */
    private fun removeChildField(intValue: Int) {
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
        // The margin values become padding in pixels. View.setPadding takes left, top, right,
        // bottom, so marginStart is applied to the left side whatever the layout direction.
        view.setPadding(
            fieldUi.marginStart,
            fieldUi.marginTop,
            fieldUi.marginEnd,
            fieldUi.marginBottom
        )
    }

    /**
     * A null family with a style makes TextView derive the typeface from its default, so only the
     * weight or slant changes.
     */
    private fun setPreviewsStyle(style : Int){
        (previewViews[0] as TextView)
            .also {
                it.setTypeface(null, style)
            }

        (previewViews[1] as TextView)
            .also {
                it.setTypeface(null, style)
            }
    }

    private fun setPreviewsTextSize(size: Int) {
        (previewViews[0] as TextView)
            .also {
                // The TextView textSize setter interprets the value in scaled pixels, so size 14
                // shows as 14sp.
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
        // The divider shares the text color, because the field stores only one color.
        divider.setBackgroundColor(color)
    }

    private fun setPreviewsPadding() {
        setPadding(previewViews[0])
        setPadding(previewViews[1])
        setPadding(loadingImageView)
        // paddingLayout is padded as well, so the container around the previews reflects the
        // margins too.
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

        // The flipper behind the text previews gets the same background, so a preview that is
        // smaller than the flipper does not show a different color around it.
        textPreviewViewFlipper.setBackgroundColor(color)
    }

    /*end region preview methods*/

    /*Color picker options*/
    override fun onColorSelected(dialogId: Int, color: Int) {
        // Updates both color panels and all previews right away, then saves the color on the io
        // scheduler. A save error is only printed.
        colorValue.setColor(color)
        dividerColorValue.setColor(color)
        setPreviewsTextColor(color)
        fieldUi.color = color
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
        // Replaces the divider's layout params with full width and a height of size pixels. For
        // example, size 4 gives a 4-pixel line across the whole width.
        divider.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, fieldUi.size)
    }

    /**
     * The parameter shadows the fieldUi property, but callers only pass fieldUi. Text previews
     * wrap their content and take the gravity that matches the alignment; an unknown alignment
     * value gives NO_GRAVITY. The image preview takes the same gravity.
     */
    private fun setPreviewAlignment(fieldUi: FieldUi){
        val alignment = fieldUi.alignment

        val gravity = when (alignment){
            Field.ALIGNMENT_START -> Gravity.START
            Field.ALIGNMENT_CENTER -> Gravity.CENTER_HORIZONTAL
            Field.ALIGNMENT_END -> Gravity.END
            else -> Gravity.NO_GRAVITY
        }

        val textLayoutParams =
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        textLayoutParams.gravity = gravity

        // A full-width image keeps its aspect by wrapping its height
        val fullWidthImage = isImage() && fieldUi.booleanValue
        // Without full width, the image is a square of size*10 pixels: size 8 gives 80 by 80.
        val width = if (fullWidthImage) FrameLayout.LayoutParams.MATCH_PARENT else fieldUi.size * 10
        val height = if (fullWidthImage) FrameLayout.LayoutParams.WRAP_CONTENT else fieldUi.size * 10
        val imageLayoutParams =
            FrameLayout.LayoutParams(
                width,
                height
            )
        imageLayoutParams.gravity = gravity

        previewViews.forEach { v ->
            if (v.id == R.id.imageView) {
                v.layoutParams = imageLayoutParams
            } else {
                v.layoutParams = textLayoutParams
            }
        }
    }

    /*end region of alignment,padding and color variable changes*/

    override fun onDestroy() {
        // clear disposes every subscription that was added to compositeDisposable. Subscriptions
        // never added to it, such as the text and seek bar streams, are not affected.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
