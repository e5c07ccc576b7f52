package com.tortavio.formcreator.ui.properties.field

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tortavio.color_lib.ColorPanelView
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import io.reactivex.disposables.CompositeDisposable

/**
 * This fragment is the single click listener for the style and alignment radios, the horizontal
 * layouts and the image view, so onClick has to tell them apart by view id.
 */
class FieldFragment : Fragment(), View.OnClickListener, Observer<Field>, PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    interface FieldFragmentListener {
        /**
         * Called with true when work starts and false when it ends.
         */
        fun onProgressChanged(inProgress: Boolean)
    }

    companion object {
        /**
         * Each request code is distinct, so a returned result can be matched to the image, scanner
         * or signature request that started it.
         */
        const val REQUEST_CODE_IMAGE = 834
        const val REQUEST_CODE_SCANNER = 835
        const val REQUEST_CODE_SIGNATURE = 836
    }

    private var pageId: Long? = null
    private lateinit var labelField: View
    private lateinit var textLayout: View
    private lateinit var fieldNameText: EditText
    private lateinit var labelTextValue: TextView
    private lateinit var textTextValue: EditText
    private lateinit var textTextLayout: View
    private var fieldUi: FieldUi? = null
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
    private lateinit var loadingImageView: LoadingImageView
    private lateinit var paddingLayout: RelativeLayout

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
    private val previewViews = ArrayList<View>()
    private val compositeDisposable = CompositeDisposable()
    private var listener: FieldFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so every fragment in the same activity gets this same
        // FormViewModel instance and sees the same form state.
        viewModel = ViewModelProviders.of(requireActivity()).get(FormViewModel::class.java)
    }

    /**
     * All lateinit views are assigned here, so touching any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        val root = inflater.inflate(R.layout.content_field, container, false)
        fieldNameText = root.findViewById<View>(R.id.fieldName) as EditText
        typeSpinner = root.findViewById(R.id.typeSpinner)
        divider = root.findViewById(R.id.divider)
        maxSize = root.findViewById(R.id.maxSize)
        textAlignmentLabel = root.findViewById(R.id.textAlignmentLabel)
        textAlignmentLabelRadioGroup = root.findViewById(R.id.textAlignmentLabelRadioGroup)
        labelTextValue = root.findViewById(R.id.labelTextValue)
        textTextValue = root.findViewById(R.id.textTextValue)
        sizeSeekBar = root.findViewById(R.id.sizeSeekBar)
        // The same view id cpv_color_panel_view sits inside both the text and divider colour
        // includes, so each lookup starts from its own include. A plain root.findViewById would
        // return whichever match comes first for both fields.
        colorValue = root.findViewById<RelativeLayout>(R.id.textColorInclude)
            .findViewById<RelativeLayout>(R.id.color)
            .findViewById<FrameLayout>(R.id.colorRound)
            .findViewById(R.id.cpv_color_panel_view)
        // Scoped to the divider include for the same reason as colorValue, since the panel id is
        // shared.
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

        // Insertion order fixes the indices: label preview is 0, text preview 1, image view 2.
        previewViews.add(root.findViewById(R.id.labelPreview))
        previewViews.add(root.findViewById(R.id.textPreview))
        previewViews.add(root.findViewById(R.id.imageView))

        return root
    }

}
