/*
 * Builds the on-screen view tree for a form template page and keeps it in step with the template
 * held by the hosting TemplateActivity's view model. After attach the fragment observes that
 * template, asks the view model to load it by the "formId" argument, and hands each non-null
 * result to the subclass through onFormTemplateLoaded. The subclass then calls
 * displayFieldTemplate per field, which picks a builder by field type; horizontal fields recurse
 * into the children cached by setupChildFields, so that cache must be filled before rendering. In
 * editable mode each field gets a pencil button that reports its page and field id to onEditField,
 * and image loads run off the main thread until onDestroy disposes them.
 */
package com.tortavio.formcreator.ui.editor.template

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.utils.InternalFileManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Base class for template pages; subclasses decide editability, supply the page id and lay out the
 * loaded template.
 */
abstract class TemplateLoadingFormFragment : Fragment() {

    /**
     * Set in onAttach, so any code that runs before attach fails on this lateinit; it assumes the
     * host is always a TemplateActivity.
     */
    lateinit var templateActivity: TemplateActivity

    /**
     * Collects the background image-load subscriptions from addImage so that onDestroy can dispose
     * any still pending.
     */
    private val compositeDisposable = CompositeDisposable()
    abstract fun isEditable(): Boolean
    abstract val pageId: Long

    override fun onAttach(context: Context) {
        super.onAttach(context)
        templateActivity = activity as TemplateActivity
    }

    /**
     * Registers the observer before requesting the load, so the loaded template is delivered even
     * if the view model publishes it at once. requireArguments throws if no arguments were set,
     * and getLong yields 0 when "formId" is absent.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        templateActivity.viewModel.formTemplateUi.observe(viewLifecycleOwner, formObserver)

        val formId = requireArguments().getLong("formId")

        templateActivity.viewModel.loadFormTemplateUi(formId)
    }

    /**
     * Each non-null template is passed to the subclass first, and then the activity is asked to
     * refresh its buttons against the newly built views.
     */
    private val formObserver = Observer<FormTemplateUi> { updatedForm ->
        // A reload first clears the template to null; it is ignored.
        if (updatedForm == null) return@Observer
        onFormTemplateLoaded(updatedForm)
        templateActivity.toggleButtons()

    }

    abstract fun onFormTemplateLoaded(updatedForm: FormTemplateUi)

    override fun onPause() {
        templateActivity.viewModel.formUi.removeObservers(this)
        super.onPause()
    }

    /**
     * Dispatches on field type to the matching builder; a type not listed adds nothing. The three
     * image-like types share one builder and differ only in their placeholder icon.
     */
    internal fun displayFieldTemplate(layout: ViewGroup, fieldUi: FieldTemplateUi, bgColor: Int) {
        when (fieldUi.type) {
            Field.TYPE_LABEL -> addLabel(layout, fieldUi)
            Field.TYPE_TEXT -> addText(layout, fieldUi, bgColor)
            Field.TYPE_IMAGE -> addImage(layout, fieldUi, R.mipmap.ic_image)
            Field.TYPE_PHOTO -> addImage(layout, fieldUi, R.mipmap.ic_photo)
            Field.TYPE_SIGNATURE -> addImage(layout, fieldUi, R.mipmap.ic_signature)
            Field.TYPE_DIVIDER -> addDivider(layout, fieldUi)
            Field.TYPE_HORIZONTAL -> addHorizontal(layout, fieldUi, bgColor)
        }
    }

    /**
     * Hints are set only in editable mode, so a read-only page shows an empty label where the text
     * is blank. The label resource is used when the field's own hint is empty.
     */
    private fun addLabel(layout: ViewGroup, fieldUi: FieldTemplateUi) {
        val textView = TextView(activity)

        if (isEditable()) {
            if (TextUtils.isEmpty(fieldUi.hint)) {
                textView.setHint(R.string.label_hint)
            } else {
                textView.hint = fieldUi.hint
            }
        }

        textView.setPadding(0, 0, 0, 0)
        setupTextViewProperties(fieldUi, textView)
        val relativeLayout = createRelativeLayout(fieldUi)
        relativeLayout.addView(textView)

        if (isEditable()) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)
    }

    /**
     * Renders a text field as an EditText with a tinted underline. Clearing keyListener once it
     * has been added stops typing while still drawing it as an input box.
     */
    private fun addText(layout: ViewGroup, fieldUi: FieldTemplateUi, bgColor: Int) {
        val editText = EditText(activity)
        if (isEditable()) {
            if (TextUtils.isEmpty(fieldUi.hint)) {
                editText.setHint(R.string.text_hint)
            } else {
                editText.hint = fieldUi.hint
            }
        }
        editText.setPadding(0, 0, 0, 0)
        editText.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.edit_text_bg))
        setupTextViewProperties(fieldUi, editText)
        val relativeLayout = createRelativeLayout(fieldUi)
        relativeLayout.addView(editText)

        if (isEditable()) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)
        editText.keyListener = null
    }

    /**
     * Shows the placeholder icon right away and swaps in the stored bitmap once it loads. A
     * top-level image takes its gravity from alignment, while a child of a horizontal row maps
     * intValue 0, 1 or 2 to start, centre or end.
     */
    private fun addImage(layout: ViewGroup, fieldUi: FieldTemplateUi, defaultRes: Int) {
        val relativeLayout = createRelativeLayout(fieldUi)
        val image = ImageView(activity)
        image.setImageResource(defaultRes)
        image.setPadding(0, 0, 0, 0)
        relativeLayout.layoutParams = createFieldParamsWithMargins(fieldUi)
        val gravity: Int
        if (fieldUi.parentId == null) {
            // Single image
            gravity = when (fieldUi.alignment) {
                Field.ALIGNMENT_START -> Gravity.START
                Field.ALIGNMENT_CENTER -> Gravity.CENTER_HORIZONTAL
                Field.ALIGNMENT_END -> Gravity.END
                else -> 0
            }
        } else {
            // Inside horizontal layout
            gravity = when (fieldUi.intValue) {
                0 -> Gravity.START
                1 -> Gravity.CENTER_HORIZONTAL
                2 -> Gravity.END
                else -> 0
            }
        }

        // Size is scaled by ten into pixels, so size 12 gives a 120 by 120 box. When booleanValue
        // is set, the image instead fills the width and wraps its height.
        var width = fieldUi.size * 10
        var height = fieldUi.size * 10
        if (fieldUi.booleanValue) {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val params = FrameLayout.LayoutParams(width, height)
        params.setMargins(fieldUi.marginStart, fieldUi.marginTop, fieldUi.marginEnd, fieldUi.marginBottom)
        params.gravity = gravity

        relativeLayout.layoutParams = params
        image.layoutParams = FrameLayout.LayoutParams(width, height)

        try {
            // Reads the file on the io scheduler and delivers the result on the main thread. An
            // empty data path fails with an error, and a null bitmap makes the !! throw, which
            // Single.create also routes to the error handler.
            val observable = Single.create<Bitmap> { subscriber ->
                if (!TextUtils.isEmpty(fieldUi.data)) {
                    val bitmap = InternalFileManager.instance.loadImage(requireActivity().applicationContext, fieldUi.data)
                    subscriber.onSuccess(bitmap!!)
                } else {
                    subscriber.onError(RuntimeException("No image selected"))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            // On failure an editable page keeps the type placeholder as a hint, while a read-only
            // page shows an empty drawable instead.
            compositeDisposable.add(observable.subscribe({ bitmap -> image.setImageBitmap(bitmap) }) {
                if (!isEditable()) {
                    // There is no image to draw, so the field is left empty
                    image.setImageResource(R.drawable.empty)
                }
            })
        } catch (e: Exception) {
            Log.e("", "", e)
        }

        // The outer FrameLayout wraps the image container. For a top-level image the edit button
        // goes into this FrameLayout with end gravity; for a child image it goes inside the
        // RelativeLayout.
        val frameLayout = FrameLayout(requireContext())
        frameLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        relativeLayout.addView(image)

        if (isEditable()) {
            if (fieldUi.parentId == null) {
                createEditButton(fieldUi, frameLayout)
            } else {
                createEditButton(fieldUi, relativeLayout)
            }
        }

        frameLayout.addView(relativeLayout)

        layout.addView(frameLayout)
    }

    /**
     * The divider's height is fieldUi.size in pixels and its colour is fieldUi.color, inset by the
     * field margins inside a full-width container.
     */
    private fun addDivider(layout: ViewGroup, fieldUi: FieldTemplateUi) {
        val divider = View(activity)

        divider.layoutParams = createDividerParams(fieldUi)
        divider.setPadding(0, 0, 0, 0)
        divider.setBackgroundColor(fieldUi.color)

        val relativeLayout = RelativeLayout(activity)
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        relativeLayout.addView(divider)

        if (isEditable()) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)
    }

    /**
     * The row container is attached before its children are built. Each child is then rendered
     * recursively into it and placed by its own intValue alignment rule. Only fields whose
     * parentId equals this field's id are taken from childFields, so an empty cache yields an
     * empty row. The edit button is added last, so it is drawn above the children.
     */
    private fun addHorizontal(layout: ViewGroup, fieldUi: FieldTemplateUi, bgColor: Int) {
        val horizontalLayout = createRelativeLayout(fieldUi)
        horizontalLayout.layoutParams = createFieldParamsWithMargins(fieldUi)
        horizontalLayout.setPadding(0, 0, 0, 0)
        layout.addView(horizontalLayout)

        val displayFields = ArrayList<FieldTemplateUi>()

        for (data in childFields) {
            if (data.parentId != null && data.parentId == fieldUi.fieldId) {
                displayFields.add(data)
            }
        }

        for (data in displayFields) {
            displayFieldTemplate(horizontalLayout, data, bgColor)
        }

        if (isEditable()) {
            createEditButton(fieldUi, horizontalLayout)
        }

    }


    /**
     * The text size is given in sp, and style is passed as the Typeface style flags. Layout params
     * and margins depend on whether the field sits inside a row.
     */
    private fun setupTextViewProperties(fieldUi: FieldTemplateUi, textView: TextView) {
        textView.text = fieldUi.stringValue
        textView.textSize = fieldUi.size.toFloat()
        textView.setTypeface(null, fieldUi.style)
        textView.setTextColor(fieldUi.color)
        textView.layoutParams = createFieldParamsWithMargins(fieldUi)
        textView.gravity = createGravity(fieldUi)
    }

    /**
     * Full width and wrapped height; used only as a base for the edit buttons, whose width and
     * height are then overwritten.
     */
    private fun createFieldParams(): ViewGroup.LayoutParams {
        return RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A top-level field spans the full width, while a child of a horizontal row wraps its content
     * so that siblings can share the row.
     */
    private fun createFieldParams(fieldUi: FieldTemplateUi): ViewGroup.LayoutParams {
        return if (fieldUi.parentId == null) {
            RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        } else {
            RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The cast holds because createFieldParams always returns RelativeLayout params.
     */
    private fun createFieldParamsWithMargins(fieldUi: FieldTemplateUi): ViewGroup.LayoutParams {
        val lp = createFieldParams(fieldUi) as RelativeLayout.LayoutParams
        lp.setMargins(fieldUi.marginStart, fieldUi.marginTop, fieldUi.marginEnd, fieldUi.marginBottom)
        return lp
    }

    private fun createDividerParams(fieldUi: FieldTemplateUi): ViewGroup.LayoutParams {
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fieldUi.size)
        lp.setMargins(fieldUi.marginStart, fieldUi.marginTop, fieldUi.marginEnd, fieldUi.marginBottom)
        return lp
    }

    /**
     * An alignment value outside the three known constants maps to gravity 0, which leaves the
     * view's default placement.
     */
    private fun createGravity(fieldUi: FieldTemplateUi): Int {
        return when (fieldUi.alignment) {
            Field.ALIGNMENT_START -> Gravity.START
            Field.ALIGNMENT_CENTER -> Gravity.CENTER_HORIZONTAL
            Field.ALIGNMENT_END -> Gravity.END
            else -> 0
        }
    }

    /**
     * A top-level container gets LinearLayout params, so the layout it is added to is expected to
     * be a LinearLayout. A child gets RelativeLayout rules: intValue 1 centres it horizontally,
     * and any value other than 0, 1 or 2 adds no rule.
     */
    private fun createRelativeLayout(fieldUi: FieldTemplateUi): RelativeLayout {
        val relativeLayout = RelativeLayout(activity)
        if (fieldUi.parentId == null) {
            relativeLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
        } else {
            val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)

            when (fieldUi.intValue) {
                0 -> lp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                1 -> lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                2 -> lp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            }

            relativeLayout.layoutParams = lp
        }
        return relativeLayout
    }

    /**
     * The pencil sits at the top right for a top-level field and at the top left inside a row. The
     * field id is stored in the tag and read back on click.
     */
    private fun createEditButton(fieldUi: FieldTemplateUi, relativeLayout: RelativeLayout) {
        val editField = ImageView(activity)
        val lp = createFieldParams() as RelativeLayout.LayoutParams
        if (fieldUi.parentId == null) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        editField.layoutParams = lp

        val size = requireActivity().resources.getDimension(R.dimen.edit_button_size).toInt()

        editField.layoutParams.height = size
        editField.layoutParams.width = size
        editField.setImageResource(R.drawable.ic_edit)
        editField.setColorFilter(requireActivity().resources.getColor(R.color.colorAccent2))

        editField.tag = fieldUi.fieldId
        editField.isClickable = true

        val padding = requireActivity().resources.getDimension(R.dimen.margin_small).toInt()
        editField.setPadding(padding, padding, padding, padding)

        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        editField.setBackgroundResource(outValue.resourceId)

        // Each click bumps the activity's counter before forwarding the page and field ids.
        editField.setOnClickListener {
            (activity as TemplateActivity).increaseInterCounter()
            onEditField(pageId, editField.tag as Long)
        }

        relativeLayout.addView(editField)
    }


    /**
     * A FrameLayout variant of the edit button that uses gravity in place of RelativeLayout rules.
     * It is used for top-level images, whose button sits at the end.
     */
    private fun createEditButton(fieldUi: FieldTemplateUi, frameLayout: FrameLayout) {
        val editField = ImageView(activity)
        val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        if (fieldUi.parentId == null) {
            lp.gravity = Gravity.END
        } else {
            lp.gravity = Gravity.START
        }
        editField.layoutParams = lp

        val size = requireActivity().resources.getDimension(R.dimen.edit_button_size).toInt()

        editField.layoutParams.height = size
        editField.layoutParams.width = size
        editField.setImageResource(R.drawable.ic_edit)
        editField.setColorFilter(requireActivity().resources.getColor(R.color.colorAccent2))

        editField.tag = fieldUi.fieldId
        editField.isClickable = true

        val padding = requireActivity().resources.getDimension(R.dimen.margin_small).toInt()
        editField.setPadding(padding, padding, padding, padding)

        val outValue = TypedValue()
        requireContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        editField.setBackgroundResource(outValue.resourceId)

        editField.setOnClickListener {
            (activity as TemplateActivity).increaseInterCounter()
            onEditField(pageId, editField.tag as Long)
        }

        frameLayout.addView(editField)
    }

    /**
     * Does nothing by default; subclasses that support editing override it to open the field
     * editor.
     */
    open fun onEditField(pageId: Long, fieldId: Long) {

    }

    /**
     * Holds every field that has a parent; addHorizontal reads it when building rows.
     */
    private val childFields = ArrayList<FieldTemplateUi>()

    /**
     * Replaces the cache on each call, so repeated loads do not pile up duplicate children.
     */
    fun setupChildFields(allFields: List<FieldTemplateUi>) {
        childFields.clear()
        allFields
                .filter { it.parentId != null }
                .forEach { childFields.add(it) }
    }

    /**
     * Disposing here drops pending image callbacks, so they cannot touch views of a destroyed
     * fragment.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
