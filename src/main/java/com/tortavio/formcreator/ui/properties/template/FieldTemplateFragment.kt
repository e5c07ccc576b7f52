package com.tortavio.formcreator.ui.properties.template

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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tortavio.color_lib.ColorPanelView
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.widget.LoadingImageView
import io.reactivex.disposables.CompositeDisposable

/**
 * Edits one field template; it also acts as the Observer for the template loaded by fieldId and
 * receives the chosen colours from the picker.
 */
class FieldTemplateFragment : Fragment(), View.OnClickListener, Observer<FieldTemplate>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    /**
     * Lets the host know when work starts and finishes.
     */
    interface FieldTemplateFragmentListener {
        fun onProgressChanged(inProgress: Boolean)
    }

    private lateinit var listenerTemplate : FieldTemplateFragmentListener
    private lateinit var viewModel: FormViewModel

    private lateinit var fieldNameText: EditText
    private lateinit var typeSpinner: Spinner
    private lateinit var divider: View
    private lateinit var maxSize: CheckBox
    private lateinit var textAlignmentLabel: View
    private lateinit var textAlignmentLabelRadioGroup: View
    private lateinit var labelTextValue: TextView
    private lateinit var hintTextValue: TextView
    private lateinit var sizeSeekBar: SeekBar

    private lateinit var colorValue: ColorPanelView
    private lateinit var dividerColorValue: ColorPanelView
    private lateinit var sizeValue: TextView
    private lateinit var dividerSizeValue: TextView
    private lateinit var marginStartSeekBar: SeekBar
    private lateinit var marginEndSeekBar: SeekBar
    private lateinit var marginTopSeekBar: SeekBar
    private lateinit var marginBottomSeekBar: SeekBar

    private lateinit var dividerSizeSeekBar: SeekBar
    private lateinit var startValue: TextView
    private lateinit var endValue: TextView
    private lateinit var topValue: TextView
    private lateinit var bottomValue: TextView
    private lateinit var textPreviewViewFlipper: ViewFlipper
    private lateinit var fieldPreviewFlipper: ViewFlipper

    private lateinit var labelField: View
    private lateinit var hintField: View
    private lateinit var textStyleRadioGroup: View
    private lateinit var loadingImageView: LoadingImageView
    private val previewViews : MutableList<View> = mutableListOf()

    private lateinit var horizontalStart: RelativeLayout
    private lateinit var horizontalCentre: RelativeLayout
    private lateinit var horizontalEnd: RelativeLayout
    private lateinit var sizeLabel: TextView
    private lateinit var typeLabel: TextView
    private lateinit var paddingLayout: RelativeLayout

    private lateinit var fieldTemplateUi: FieldTemplateUi

    /**
     * Stays null only when the fragment has no arguments.
     */
    private var pageId: Long? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one FormViewModel instance with every
        // other fragment that asks the same activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(FormViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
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
        // Each lookup searches only inside the previous view, so the panel is found through the
        // textColorInclude, color and colorRound containers in that order.
        colorValue = view.findViewById<RelativeLayout>(R.id.textColorInclude)
            .findViewById<RelativeLayout>(R.id.color)
            .findViewById<FrameLayout>(R.id.colorRound)
            .findViewById(R.id.cpv_color_panel_view)
        // The divider panel sits one level deeper than dividerColorInclude, unlike the text colour
        // panel.
        dividerColorValue = view.findViewById<RelativeLayout>(R.id.dividerColorInclude)
            .findViewById(R.id.cpv_color_panel_view)
        sizeValue  = view.findViewById(R.id.sizeValue)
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
        // Kept in this order: label, text, then image preview.
        previewViews.add(view.findViewById(R.id.labelPreview))
        previewViews.add(view.findViewById(R.id.textPreview))
        previewViews.add(view.findViewById(R.id.imageView))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pageId = arguments?.getLong("pageId")
        val fieldId = arguments?.getLong("fieldId")
        // A missing key makes getLong return 0, not null, so null only means the fragment has no
        // arguments at all; -1 is the value that skips loading a template.
        if (fieldId != null && fieldId != -1L) {
            // Observes with the activity as owner, so updates keep arriving for the activity's
            // whole lifecycle rather than stopping when this fragment's view is destroyed.
            viewModel.getFieldTemplate(fieldId).observe(activity as LifecycleOwner, this)
        }
    }

    companion object {

        /**
         * Builds the fragment with its arguments; pass -1 as fieldId to open it without observing
         * an existing template.
         */
        fun instance(pageId: Long, fieldId: Long, backgroundColor: Int, imageQuality: Int, listenerTemplate: FieldTemplateFragmentListener): FieldTemplateFragment {
            val frag = FieldTemplateFragment()
            val b = Bundle()
            b.putLong("pageId", pageId)
            b.putLong("fieldId", fieldId)
            b.putInt("backgroundColor", backgroundColor)
            b.putInt("imageQuality", imageQuality)
            frag.arguments = b
            // The listener is kept on the instance, not in the arguments, so only a fragment built
            // through this method has it set; reading it otherwise throws because it is lateinit.
            frag.listenerTemplate = listenerTemplate
            return frag
        }

        /**
         * Request codes for results returned to this fragment; each must stay distinct so results
         * can be told apart.
         */
        const val REQUEST_CODE_IMAGE = 834
        const val REQUEST_CODE_SCANNER = 835
        const val REQUEST_CODE_SIGNATURE = 836
    }

}
