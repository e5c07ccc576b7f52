/*
 * Turns a form's FieldUi records into Android views, adding an edit button to each field when the
 * page is editable. Subclasses supply pageId and isEditable and implement onFormLoaded.
 * onFormLoaded is driven by the view model's formUi LiveData, which this fragment starts observing
 * in onActivityCreated just before it asks for the form by the "formId" argument. displayField
 * sends each field, by type, to a builder that wraps the view in a RelativeLayout (a FrameLayout
 * for images) and applies size, colour, margins and alignment. Horizontal rows draw their children
 * from the cache filled by setupChildFields, so that call must come first.
 */
package com.tortavio.formcreator.ui.editor.form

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
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.utils.InternalFileManager
import com.jakewharton.rxbinding.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

abstract class LoadingFormFragment : Fragment() {

    /**
     * Set in onAttach by casting the host activity, so this fragment can only be hosted by a
     * FormActivity; reading it before attach throws.
     */
    lateinit var formActivity: FormActivity
    /**
     * Holds the image-load subscriptions from addImage so that onDestroy can cancel any still
     * pending.
     */
    private val compositeDisposable = CompositeDisposable()

    abstract val pageId: Long

    abstract val isEditable: Boolean

    /**
     * Every field that has a parentId, as filled by setupChildFields; addHorizontal filters it by
     * its own fieldId to find a row's children.
     */
    private val childFields = ArrayList<FieldUi>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        formActivity = activity as FormActivity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The observer is registered before loadFormUi is called, so the result of that load
        // reaches formObserver; delivery is tied to the view's lifecycle.
        formActivity.viewModel.formUi.observe(viewLifecycleOwner, formObserver)
        // requireArguments throws if the fragment has no arguments; getLong returns 0 when
        // "formId" is absent.
        formActivity.viewModel.loadFormUi(requireArguments().getLong("formId"))
    }

    override fun onPause() {
        formActivity.viewModel.formUi.removeObservers(this)
        super.onPause()
    }

    private val formObserver = object : Observer<FormUi> {
        override fun onChanged(formUi: FormUi?) {
            // A null value is ignored, leaving the current views and buttons as they are.
            if (formUi != null) {
                onFormLoaded(formUi)
                // toggleButtons runs after onFormLoaded, so the activity acts on a page that is
                // already built.
                formActivity.toggleButtons()
            }
        }
    }

    abstract fun onFormLoaded(updatedForm: FormUi)

    /**
     * A type not listed here adds nothing. Image, photo and signature share addImage and differ
     * only in their placeholder icon. Subclasses call this for top-level fields, and addHorizontal
     * calls it for each child with the row as layout.
     */
    internal fun displayField(layout: ViewGroup, fieldUi: FieldUi, backgroundColor: Int) {
        when (fieldUi.type) {
            Field.TYPE_LABEL -> addLabel(layout, fieldUi)
            Field.TYPE_TEXT -> addText(layout, fieldUi, backgroundColor)
            Field.TYPE_IMAGE -> addImage(layout, fieldUi, R.mipmap.ic_image)
            Field.TYPE_PHOTO -> addImage(layout, fieldUi, R.mipmap.ic_photo)
            Field.TYPE_SIGNATURE -> addImage(layout, fieldUi, R.mipmap.ic_signature)
            Field.TYPE_DIVIDER -> addDivider(layout, fieldUi)
            Field.TYPE_HORIZONTAL -> addHorizontal(layout, fieldUi, backgroundColor)
        }
    }

    private fun addLabel(layout: ViewGroup, fieldUi: FieldUi) {
        val textView = TextView(requireActivity())
        // Hints appear only while editing; TextUtils.isEmpty treats null as empty, so a missing
        // hint falls back to the default string.
        if (isEditable) {
            if (TextUtils.isEmpty(fieldUi.hint)) {
                textView.setHint(R.string.label_hint)
            } else {
                textView.setHint(fieldUi.hint)
            }
        }
        textView.setPadding(0, 0, 0, 0)

        // Gives the view RelativeLayout params with the field's margins and a text gravity taken
        // from alignment.
        setupTextViewProperties(fieldUi, textView)

        val relativeLayout = createRelativeLayout(fieldUi)
        relativeLayout.addView(textView)

        // Added after the text view so the button is drawn on top of it.
        if (isEditable) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)
    }

    private fun addText(layout: ViewGroup, fieldUi: FieldUi, backgroundColor: Int) {
        val editText = EditText(requireActivity())
        if (isEditable) {
            if (TextUtils.isEmpty(fieldUi.hint)) {
                editText.setHint(R.string.text_hint)
            } else {
                editText.setHint(fieldUi.hint)
            }
        }

        editText.setPadding(0, 0, 0, 0)
        // Tints the EditText background with edit_text_bg; read-only mode below clears this tint
        // again.
        editText.backgroundTintList = ColorStateList.valueOf(
            resources.getColor(R.color.edit_text_bg)
        )

        setupTextViewProperties(fieldUi, editText)

        val relativeLayout = createRelativeLayout(fieldUi)
        relativeLayout.addView(editText)

        if (isEditable) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)

        if (isEditable) {
            // Save the entered text once typing pauses
            val coalescingTextWatcher =
                RxTextView.textChanges(editText).debounce(300, TimeUnit.MILLISECONDS)

            // Each value is taken 300 ms after typing stops, written into fieldUi.stringValue and
            // sent through updateField on an io thread. textChanges also emits the current text on
            // subscription, so the initial value is written once too.
            coalescingTextWatcher.subscribe { text ->
                val observ =
                    Completable.create { emitter ->
                        fieldUi.stringValue = text.toString()
                        // The Field is built after stringValue is set, so the stored value matches
                        // the typed text.
                        formActivity.viewModel.updateField(fieldUi.toField())
                        emitter.onComplete()
                    }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                // Success and error are both ignored here; the EditText already shows what was
                // typed.
                observ.subscribe({}, {})
            }
        } else {
            // Read-only mode disables the field, drops key input and fills the background with the
            // form's background colour instead of the tint.
            editText.isEnabled = false
            editText.backgroundTintList = null
            editText.setBackgroundColor(backgroundColor)
            // Clearing keyListener as well as disabling the view keeps key input from reaching the
            // text.
            editText.keyListener = null
        }
    }

    private fun addImage(layout: ViewGroup, fieldUi: FieldUi, id: Int) {

        // The params from createRelativeLayout are replaced twice below; the final ones are
        // FrameLayout params, because this layout goes into frame.
        val relativeLayout = createRelativeLayout(fieldUi)

        val imageView = ImageView(requireActivity())
        imageView.setImageResource(id)
        imageView.setPadding(0, 0, 0, 0)

        relativeLayout.layoutParams = createFieldParamsWithMargins(fieldUi)

        var gravity = 0

        // Top-level images align by alignment. Children of a horizontal row use intValue 0, 1 and
        // 2 for start, centre and end, matching createRelativeLayout; any other value leaves
        // gravity 0.
        if (fieldUi.parentId == null) {
            when (fieldUi.alignment) {
                Field.ALIGNMENT_START -> gravity = Gravity.START
                Field.ALIGNMENT_CENTER -> gravity = Gravity.CENTER_HORIZONTAL
                Field.ALIGNMENT_END -> gravity = Gravity.END
            }
        } else {
            when (fieldUi.intValue) {
                0 -> gravity = Gravity.START
                1 -> gravity = Gravity.CENTER_HORIZONTAL
                2 -> gravity = Gravity.END
            }
        }

        // Size is scaled to raw pixels, e.g. size 12 gives a 120 by 120 px image.
        var width = fieldUi.size * 10
        var height = fieldUi.size * 10

        // When booleanValue is set, size is ignored: the image spans the full width and wraps its
        // height.
        if (fieldUi.booleanValue) {
            width = LinearLayout.LayoutParams.MATCH_PARENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        val params = FrameLayout.LayoutParams(
            width,
            height
        )
        params.setMargins(
            fieldUi.marginStart,
            fieldUi.marginTop,
            fieldUi.marginEnd,
            fieldUi.marginBottom
        )

        // This gravity positions the image container inside the full-width frame.
        params.gravity = gravity

        relativeLayout.layoutParams = params
        // The image view gets the same width and height as its container.
        imageView.layoutParams = FrameLayout.LayoutParams(
            width,
            height
        )
        try {
            // Runs on an io thread and loads the bitmap named by fieldUi.data from internal
            // storage. Empty data fails with "No image selected". If loadImage returns null, the
            // !! throws inside create, and that also ends in the error handler below.
            val loadImageSubscription = Single.create<Bitmap> { emitter ->
                if (!TextUtils.isEmpty(fieldUi.data)) {
                    val data = InternalFileManager.instance.loadImage(
                        requireActivity().applicationContext,
                        fieldUi.data!!
                    )
                    emitter.onSuccess(data!!)
                } else {
                    // tryOnError does not pass the error on once the subscriber has been disposed.
                    emitter.tryOnError(RuntimeException("No image selected"))
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { bitmap ->
                        imageView.setImageBitmap(bitmap)
                    },
                    {
                        // In editable mode the type's placeholder icon stays; read-only mode
                        // replaces it with R.drawable.empty.
                        if (!isEditable) {
                            imageView.setImageResource(R.drawable.empty)
                        }
                    }
                )

            // Tracked so that onDestroy can dispose a load still pending.
            compositeDisposable.add(loadImageSubscription)

        } catch (e: Exception) {
            Log.e("", "", e)
        }

        // The frame spans the full width, so gravity can place the image container and the edit
        // button within it.
        val frame = FrameLayout(requireContext())

        frame.layoutParams = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        relativeLayout.addView(imageView)

        // For a top-level image the button goes into the full-width frame at its end; for a child
        // it goes inside the image's own container at the left.
        if (isEditable) {
            if (fieldUi.parentId == null)
                createEditButton(fieldUi, frame)
            else
                createEditButton(fieldUi, relativeLayout)
        }

        frame.addView(relativeLayout)
        layout.addView(frame)
    }

    private fun addDivider(layout: ViewGroup, fieldUi: FieldUi) {
        val view = View(requireActivity())

        // The divider's height is size in pixels, filled with fieldUi.color.
        view.layoutParams = createDividerParams(fieldUi)
        view.setPadding(0, 0, 0, 0)

        view.setBackgroundColor(fieldUi.color)

        // Unlike the other builders, no alignment rules are applied here, so a divider always
        // spans the full width.
        val relativeLayout = RelativeLayout(requireActivity())
        relativeLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        relativeLayout.addView(view)

        if (isEditable) {
            createEditButton(fieldUi, relativeLayout)
        }

        layout.addView(relativeLayout)
    }

    private fun addHorizontal(layout: ViewGroup, fieldUi: FieldUi, backgroundColor: Int) {

        val relativeLayout = createRelativeLayout(fieldUi)
        // These params replace those from createRelativeLayout, so the row keeps its margins but
        // not any intValue alignment rule.
        relativeLayout.layoutParams = createFieldParamsWithMargins(fieldUi)
        relativeLayout.setPadding(0, 0, 0, 0)

        // The row is attached before its children are added into it.
        layout.addView(relativeLayout)

        val childFieldList = ArrayList<FieldUi>()

        // Only fields whose parentId equals this row's fieldId are kept, in the order of the list
        // given to setupChildFields.
        childFields.forEach {
            if (it.parentId != null && it.parentId == fieldUi.fieldId) {
                childFieldList.add(it)
            }
        }

        childFieldList.forEach {
            // The call goes back through displayField, so a child that is itself a horizontal row
            // draws its own children.
            displayField(relativeLayout, it, backgroundColor)
        }

        if (isEditable) {
            // Added after the children so the row's button sits above them.
            createEditButton(fieldUi, relativeLayout)
        }
    }

    private fun setupTextViewProperties(fieldUi: FieldUi, textView: TextView) {
        textView.text = fieldUi.stringValue
        // Setting textSize with a float uses sp units, so size 16 gives 16 sp text.
        textView.textSize = fieldUi.size.toFloat()
        // A null typeface keeps the default family; style is used as the typeface style flags.
        textView.setTypeface(null, fieldUi.style)
        textView.setTextColor(fieldUi.color)

        textView.layoutParams = createFieldParamsWithMargins(fieldUi)

        // Text gravity always comes from alignment, even for children whose container is placed by
        // intValue.
        textView.gravity = createGravity(fieldUi)
    }

    /**
     * Hook for subclasses, called by each edit button with pageId and the tapped field's id; the
     * default does nothing.
     */
    open fun onEditField(pageId: Long, fieldId: Long) {}

    /**
     * Used only for edit buttons; its width and height are overwritten with buttonSize afterwards.
     */
    private fun createFieldParams(): ViewGroup.LayoutParams {
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Top-level fields span the width, while children wrap their content so that several can share
     * one row.
     */
    private fun createFieldParams(fieldUi: FieldUi): ViewGroup.LayoutParams {

        val params: ViewGroup.LayoutParams

        if (fieldUi.parentId == null) {
            params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        } else {
            params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        }

        return params
    }

    private fun createFieldParamsWithMargins(fieldUi: FieldUi): ViewGroup.LayoutParams {
        // The cast holds because createFieldParams(fieldUi) builds RelativeLayout.LayoutParams on
        // both branches; the margins are raw pixels.
        val params = createFieldParams(fieldUi) as RelativeLayout.LayoutParams

        params.setMargins(
            fieldUi.marginStart,
            fieldUi.marginTop,
            fieldUi.marginEnd,
            fieldUi.marginBottom
        )

        return params
    }

    private fun createDividerParams(fieldUi: FieldUi): ViewGroup.LayoutParams {
        // Size is the divider's height in pixels.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            fieldUi.size
        )

        params.setMargins(
            fieldUi.marginStart, fieldUi.marginTop,
            fieldUi.marginEnd, fieldUi.marginBottom
        )

        return params
    }

    private fun createGravity(fieldUi: FieldUi): Int {
        // An unknown alignment leaves gravity 0, i.e. no gravity flags.
        var gravity = 0

        when (fieldUi.alignment) {
            Field.ALIGNMENT_START -> gravity = Gravity.START
            Field.ALIGNMENT_CENTER -> gravity = Gravity.CENTER_HORIZONTAL
            Field.ALIGNMENT_END -> gravity = Gravity.END
        }

        return gravity
    }

    /**
     * Top-level fields get full-width LinearLayout params. Children get wrap-content
     * RelativeLayout params placed in the row by intValue: 0 start, 1 centre, 2 end, and no rule
     * for other values.
     */
    private fun createRelativeLayout(fieldUi: FieldUi): RelativeLayout {
        val relativeLayout = RelativeLayout(requireActivity())

        if (fieldUi.parentId == null) {
            relativeLayout.layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
        } else {
            val params =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )

            // Child fields use intValue as their alignment inside the row
            when (fieldUi.intValue) {
                0 -> params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                1 -> params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                2 -> params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
            }
            relativeLayout.layoutParams = params
        }

        return relativeLayout
    }

    private fun createEditButton(fieldUi: FieldUi, parent: RelativeLayout) {

        val editButton = ImageView(requireActivity())
        val params: RelativeLayout.LayoutParams = createFieldParams() as RelativeLayout.LayoutParams

        if (fieldUi.parentId == null)
            // Top-level buttons sit at the right edge and children's buttons at the left, both at
            // the top; using RIGHT and LEFT rather than START and END means they do not flip in
            // right-to-left layouts.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        else
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)

        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)

        editButton.layoutParams = params

        val buttonSize = requireActivity().resources.getDimension(R.dimen.edit_button_size).toInt()

        editButton.layoutParams.height = buttonSize
        editButton.layoutParams.width = buttonSize

        editButton.setImageResource(R.drawable.ic_edit)

        editButton.setColorFilter(
            requireActivity().resources.getColor(R.color.colorAccent2)
        )

        // The click handler reads the id back from the tag with a cast to Long.
        editButton.tag = fieldUi.fieldId

        editButton.isClickable = true
        val padding = requireActivity().resources.getDimension(R.dimen.margin_small).toInt()
        editButton.setPadding(padding, padding, padding, padding)

        // Resolves the theme's selectableItemBackground so the button shows the standard touch
        // feedback.
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue,
            true
        )
        editButton.setBackgroundResource(typedValue.resourceId)

        // Every click calls increaseInterCounter on the host activity before handing off to
        // onEditField.
        editButton.setOnClickListener {
            (requireActivity() as FormActivity).increaseInterCounter()
            onEditField(pageId, editButton.tag as Long)
        }
        parent.addView(editButton)
    }

    /**
     * Used only for top-level images, where the button is placed by FrameLayout gravity rather
     * than by RelativeLayout rules.
     */
    private fun createEditButton(fieldUi: FieldUi, parent: FrameLayout) {

        val editButton = ImageView(requireActivity())
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        if (fieldUi.parentId == null)
            params.gravity = Gravity.END
        else
            params.gravity = Gravity.START

        editButton.layoutParams = params

        val buttonSize = requireActivity().resources.getDimension(R.dimen.edit_button_size).toInt()
        editButton.layoutParams.height = buttonSize
        editButton.layoutParams.width = buttonSize

        editButton.setImageResource(R.drawable.ic_edit)

        editButton.setColorFilter(
            requireActivity().resources.getColor(R.color.colorAccent2)
        )

        editButton.tag = fieldUi.fieldId

        editButton.isClickable = true
        val padding = requireActivity().resources.getDimension(R.dimen.margin_small).toInt()
        editButton.setPadding(padding, padding, padding, padding)

        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue,
            true
        )
        editButton.setBackgroundResource(typedValue.resourceId)

        editButton.setOnClickListener {
            (requireActivity() as FormActivity).increaseInterCounter()
            onEditField(pageId, editButton.tag as Long)
        }
        parent.addView(editButton)
    }

    fun setupChildFields(allFields: List<FieldUi>) {
        // Clearing first makes each call replace the cache rather than add to it, so repeated
        // loads don't duplicate children.
        childFields.clear()
        allFields.forEach {
            if (it.parentId != null) {
                childFields.add(it)
            }
        }
    }

    override fun onDestroy() {
        // Disposes any image loads still running so that their callbacks no longer touch these
        // views.
        compositeDisposable.clear()
        super.onDestroy()
    }

}
