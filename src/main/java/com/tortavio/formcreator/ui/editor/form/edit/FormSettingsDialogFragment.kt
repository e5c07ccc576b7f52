/*
 * Shows a dialog for editing one form's name, margins, image quality and background color, and
 * saves each change through the activity-scoped FormViewModel. The form id arrives in the
 * arguments bundle built by instance. onCreateView asks the view model to load that form, and the
 * formUi observer registered in onActivityCreated fills the views and wires debounced listeners
 * when a new value arrives. Edits change the current FormUi in place and pass it through toForm to
 * updateForm. Dismissing the dialog reports the form id to the host activity, which must implement
 * the listener interface.
 */
package com.tortavio.formcreator.ui.editor.form.edit

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FormUi
import com.tortavio.formcreator.ui.FormViewModel
import com.jakewharton.rxbinding.widget.RxSeekBar
import com.jakewharton.rxbinding.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class FormSettingsDialogFragment : DialogFragment(), View.OnClickListener, ColorPickerDialogListener {

    /**
     * Set in onAttach from the host context; it is notified once per dismissal.
     */
    private var listener: FormSettingsDialogFragmentListener? = null
    /**
     * Read from the arguments in onCreateView and handed back to the listener in onDismiss.
     */
    private var formId: Long? = null
    /**
     * Last value applied to the views; the observer compares each emission with it so setupViews
     * only reruns for a different value.
     */
    private var formUi: FormUi? = null
    private lateinit var viewModel: FormViewModel
    private lateinit var formName: TextView
    private lateinit var marginsValue: TextView
    private lateinit var marginsSeekBar: SeekBar
    private lateinit var bgColorValue: View
    private lateinit var qualityValue: TextView
    private lateinit var qualitySeekBar: SeekBar

    interface FormSettingsDialogFragmentListener {
        fun onSettingsUpdated(formId: Long)
    }

    companion object {

        const val FRAGMENT_TAG = "FieldDialogFragment"

        /**
         * The id is stored under the "formId" key, the same key that onCreateView reads back, so
         * it is kept in the fragment's arguments when the fragment is recreated.
         */
        fun instance(formId: Long): FormSettingsDialogFragment {
            val fragment = FormSettingsDialogFragment()
            val args = Bundle()
            args.putLong("formId", formId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement FormSettingsDialogFragmentListener, otherwise this cast throws
        // ClassCastException.
        listener = context as FormSettingsDialogFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
        // Scoped to the activity, so this dialog shares the same formUi LiveData with the host
        // screen.
        viewModel = ViewModelProviders.of(requireActivity()).get(FormViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_settings_dialog, null)

        formId = requireArguments().getLong("formId")
        // Only starts the load; the loaded form reaches the views through the observer in
        // onActivityCreated.
        viewModel.loadFormUi(formId!!)

        formName = view.findViewById(R.id.formName)
        marginsValue = view.findViewById(R.id.marginsValue)
        marginsSeekBar = view.findViewById(R.id.marginsSeekBar)
        bgColorValue = view.findViewById(R.id.bgColorValue)
        qualityValue = view.findViewById(R.id.qualityValue)
        qualitySeekBar = view.findViewById(R.id.qualitySeekBar)

        bgColorValue.setOnClickListener(this)

        view.findViewById<View>(R.id.okButton).setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onClick(v: View?) {
        val id = v?.id

        when(id) {
            R.id.bgColorValue -> {
                // Opens the picker at the form's current background color, with no alpha slider;
                // the result comes back through onColorSelected.
                val dialog = ColorPickerDialog.newBuilder()
                    .setColor(viewModel.formUi.value!!.settings.backgroundColor)
                    .setShowAlphaSlider(false)
                    .create()
                dialog.setColorPickerDialogListener(this)
                dialog.show(activity?.supportFragmentManager!!, "ColorPickerDialog")
            }
        }
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        bgColorValue.setBackgroundColor(color)
        // Changes the LiveData's current object directly, then saves the whole form through
        // toForm.
        viewModel.formUi.value!!.settings.backgroundColor = color
        viewModel.updateForm(viewModel.formUi.value!!.toForm())
    }

    override fun onDialogDismissed(dialogId: Int) {
    }

    /**
     * Runs on every dismissal, including the OK button, so the host always gets the id.
     */
    override fun onDismiss(dialog: DialogInterface) {
        listener?.onSettingsUpdated(formId!!)
        super.onDismiss(dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.formUi.observe(this, Observer {
            it?.let {
                // Repeated emissions equal to the shown value do not refill the views or add more
                // subscriptions.
                if (formUi != it) {
                    formUi = it
                    setupViews()
                }
            }
        })
    }

    /**
     * Views are filled before the listeners subscribe. Each call adds new subscriptions without
     * clearing earlier ones.
     */
    private fun setupViews() {
        formName.text = formUi!!.name
        qualityValue.text = formUi!!.settings.imageQuality.toString()
        qualitySeekBar.progress = formUi!!.settings.imageQuality
        marginsValue.text = formUi!!.settings.margins.toString()
        marginsSeekBar.progress = formUi!!.settings.margins
        bgColorValue.setBackgroundColor(formUi!!.settings.backgroundColor)

        // Debounce stores only the text that stays unchanged for 300 ms: typing "abc" quickly
        // produces one save, of "abc".
        RxTextView.textChanges(formName)
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { text ->
                Completable.create { emitter ->
                    formUi!!.name = text.toString()
                    viewModel.updateForm(formUi!!.toForm())
                    emitter.onComplete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            }

        // userChanges ignores the progress set in code above, so filling the views triggers no
        // save. doOnNext updates the label on every step before the debounce. A drag from 10 to 25
        // that then rests updates the label at each step and saves only 25.
        RxSeekBar.userChanges(marginsSeekBar)
            .doOnNext { marginsValue.text = it.toString() }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { value ->
                Completable.create { emitter ->
                    formUi!!.settings.margins = value
                    viewModel.updateForm(formUi!!.toForm())
                    emitter.onComplete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
            }

        // Same debounced pattern as margins: the label follows every step and only a value held
        // for 300 ms is saved.
        RxSeekBar.userChanges(qualitySeekBar)
            .doOnNext { qualityValue.text = it.toString() }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { value ->
                Completable.create { emitter ->
                    formUi!!.settings.imageQuality = value
                    viewModel.updateForm(formUi!!.toForm())
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }
    }
}
