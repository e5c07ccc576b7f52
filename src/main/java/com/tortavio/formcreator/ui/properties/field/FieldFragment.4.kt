package com.tortavio.formcreator.ui.properties.field

import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.jakewharton.rxbinding.widget.RxTextView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.TimeUnit

class FieldFragment: Fragment(), View.OnClickListener, Observer<Field>, PopupMenu.OnMenuItemClickListener,
    ColorPickerDialogListener {

    /**
     * Must be assigned before setupTextListeners runs, or reading this lateinit property throws.
     */
    private lateinit var fieldUi: FieldUi
    private val previewViews = ArrayList<View>()

    // Instance Variables
    private lateinit var labelField: View
    private lateinit var labelTextValue: TextView
    private lateinit var textTextValue: EditText
    private lateinit var viewModel: FormViewModel

    private fun onTextError(error: Throwable) {
        Timber.e("Error binding the Field Text values")
        Timber.e(error)
    }

    // Mirrors typed text into the preview right away and stores it once typing pauses
    private fun setupTextListeners() {
        // Type 0 binds the label input, and every other type binds the text input. Both write into
        // previewViews[0], which must already hold a TextView.
        when(fieldUi.type) {
            0 -> RxTextView.textChanges(labelTextValue)
                .doOnNext { (previewViews[0] as TextView).text = it.toString() }
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribe {
                    val disposable = Completable.create { emitter ->
                        if(labelField.visibility == View.VISIBLE) {
                            // Reached only while labelField is visible. Otherwise the typed text
                            // updates the preview but is never stored.
                            fieldUi.stringValue = it.toString()
                            viewModel.updateField(fieldUi.toField())
                        }
                        // Completes even when nothing was stored, so the chain always finishes.
                        emitter.onComplete()
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                    // Success needs no action, and a failed store is only logged.
                    disposable.subscribe(Action {  }, Consumer { error -> onTextError(error) })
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

                    disposable.subscribe(Action {  }, Consumer { error -> onTextError(error) })
                }

        }
    }

    /**
     * Types 2, 3 and 4 count as images; any other value does not.
     */
    private fun isImage() : Boolean =(fieldUi.type == 2 || fieldUi.type == 3 || fieldUi.type == 4)

}
