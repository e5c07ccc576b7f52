/*
 * Edits a form template's name, margins, image quality and background color in a dialog, saving
 * each change through a FormViewModel shared with the host activity. onCreateView reads the form
 * id from the arguments and asks the view model to load that template. The observer registered in
 * onActivityCreated then fills the views once data arrives. Text and seek bar edits are debounced
 * by 300 ms, written into the cached formTemplateUi and saved with updateFormTemplate, while color
 * picks arrive through onColorSelected. On any dismissal the host is notified with the form id.
 */
package com.tortavio.formcreator.ui.editor.template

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
import com.tortavio.formcreator.database.FormTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.R
import com.jakewharton.rxbinding.widget.RxSeekBar
import com.jakewharton.rxbinding.widget.RxTextView

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class TemplateFormSettingsDialogFragment : DialogFragment(), View.OnClickListener, ColorPickerDialogListener {

    companion object {
        const val FRAGMENT_TAG = "FieldDialogFragment"
        /**
         * Stores the id under the "formId" key that onCreateView reads back with requireArguments,
         * so the fragment should be created through this factory.
         */
        fun instance(formId:Long): TemplateFormSettingsDialogFragment {
            val args = Bundle()
            args.putLong("formId", formId)
            val fragment = TemplateFormSettingsDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Set in onCreateView; the later formId!! uses in onDismiss depend on that having run.
     */
    private var formId: Long? = null
    private var listenerTemplate: TemplateFormSettingsDialogFragmentListener? = null
    interface TemplateFormSettingsDialogFragmentListener {
        fun onSettingsUpdated(formId: Long)
    }

    /**
     * Holds the last template the observer accepted. The edit handlers mutate it before saving,
     * and the observer compares against it to skip repeated emissions.
     */
    private lateinit var formTemplateUi: FormTemplateUi
    private lateinit var viewModel: FormViewModel

    private lateinit var formName: TextView

    private lateinit var marginsSeekBar: SeekBar
    private lateinit var marginsValue: TextView

    private lateinit var qualityValue: TextView
    private lateinit var bgColorValue: View
    private lateinit var qualitySeekBar: SeekBar




    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException unless the host activity implements the listener
        // interface.
        listenerTemplate = context as TemplateFormSettingsDialogFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        // Scoped to the activity, so the dialog and its host see the same loaded template.
        viewModel = ViewModelProviders.of(requireActivity()).get(
            FormViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_settings_dialog, null)

        formId = requireArguments().getLong("formId")

        // Only starts the load; the data arrives through the formTemplateUi LiveData observed in
        // onActivityCreated.
        viewModel.loadFormTemplateUi(formId!!)

        formName = view.findViewById(R.id.formName)

        marginsValue = view.findViewById(R.id.marginsValue)
        marginsSeekBar = view.findViewById(R.id.marginsSeekBar)
        bgColorValue = view.findViewById(R.id.bgColorValue)
        qualityValue = view.findViewById(R.id.qualityValue)
        qualitySeekBar = view.findViewById(R.id.qualitySeekBar)

        bgColorValue.setOnClickListener(this)

        val btn: View = view.findViewById<View>(R.id.okButton)
        // OK only dismisses, because every edit has already been saved as it happened.
        btn.setOnClickListener(View.OnClickListener {
            dismiss()
        })


        return view
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bgColorValue -> {
                // Seeds the picker with the stored color; the !! throws if the template has not
                // loaded yet.
                val dialog = ColorPickerDialog.newBuilder()
                    .setColor(viewModel.formTemplateUi.value!!.settings.backgroundColor)
                    .setShowAlphaSlider(false)
                    .create()
                // The chosen color comes back to onColorSelected below.
                dialog.setColorPickerDialogListener(this)
                dialog.show(activity?.supportFragmentManager!!, "ColorPickerDialog")


            }
        }
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        bgColorValue.setBackgroundColor(color)
        // Mutates the view model's current template in place, then saves a FormTemplate built from
        // it.
        viewModel.formTemplateUi.value!!.settings.backgroundColor = color
        viewModel.updateFormTemplate(viewModel.formTemplateUi.value!!.toFormTemplate())
    }

    override fun onDialogDismissed(dialogId: Int) {

    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for every dismissal path, including the OK button, so the host always hears about
        // the form.
        listenerTemplate?.onSettingsUpdated(formId!!)
        super.onDismiss(dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The fragment is the lifecycle owner, so updates stop once it is destroyed.
        viewModel.formTemplateUi.observe(this, Observer { ui ->
            // skip update if there is no data (a reload clears it first) or it's the same data
            if (ui == null || ::formTemplateUi.isInitialized && formTemplateUi == ui) {
                return@Observer
            }

            formTemplateUi = ui
            // Each accepted template reruns setupViews, which both refreshes the views and
            // subscribes the change streams again.
            setupViews()
        })
    }

    private fun setupViews() {
        formName.text = formTemplateUi.name

        qualityValue.text = formTemplateUi.settings.imageQuality.toString()
        qualitySeekBar.progress = formTemplateUi.settings.imageQuality

        marginsValue.text = formTemplateUi.settings.margins.toString()
        marginsSeekBar.progress = formTemplateUi.settings.margins

        bgColorValue.setBackgroundColor(formTemplateUi.settings.backgroundColor)

        // debounce emits only after 300 ms without new text, so typing "a" then "b" quickly gives
        // one save with "ab". debounce delivers on a background scheduler, and the Completable
        // runs the save on the io scheduler.
        RxTextView.textChanges(formName)
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { text ->
                Completable.create{ e ->
                    formTemplateUi.name = text.toString()
                    // toFormTemplate rebuilds the whole template from the cached formTemplateUi,
                    // so each save carries the latest value of every field.
                    viewModel.updateFormTemplate(formTemplateUi.toFormTemplate())
                    e.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }

        // doOnNext updates the label on every tick, but the save happens only after the thumb
        // rests for 300 ms. For example, dragging from 10 to 25 within 200 ms shows each value and
        // saves only 25.
        RxSeekBar.userChanges(marginsSeekBar)
            .doOnNext { v -> marginsValue.text = v.toString() }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { position ->
                Completable.create{ e ->
                    formTemplateUi.settings.margins = position
                    viewModel.updateFormTemplate(formTemplateUi.toFormTemplate())
                    e.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()

            }

        // Follows the same pattern as margins: the label is live and the save of imageQuality is
        // debounced.
        RxSeekBar.userChanges(qualitySeekBar)
            .doOnNext { v -> qualityValue.text = v.toString() }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe { position ->
                Completable.create{ e ->
                    formTemplateUi.settings.imageQuality = position
                    viewModel.updateFormTemplate(formTemplateUi.toFormTemplate())
                    e.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe()
            }
    }

}
