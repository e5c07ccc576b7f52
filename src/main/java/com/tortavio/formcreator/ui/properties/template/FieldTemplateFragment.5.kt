package com.tortavio.formcreator.ui.properties.template

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.tortavio.color_lib.ColorPickerDialog
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.database.FieldTemplate
import com.tortavio.formcreator.database.FieldTemplateUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

// This file is an excerpt of the class FieldTemplateFragment. It holds the
// handling of the template's style, alignment, image selection, colour picking
// and the horizontal popup menus. Members used here but declared elsewhere:
//   private var listenerTemplate: FieldTemplateFragmentListener
//   private fun addChildField(fieldType: Int, intValue: Int)
//   private fun removeChildField(intValue: Int)
//   private fun setPreviewsStyle(typeFace: Int)
//   private fun setPreviewAlignment(fieldTemplateUi: FieldTemplateUi)
//   interface FieldTemplateFragmentListener
class FieldTemplateFragment : Fragment(), View.OnClickListener, Observer<FieldTemplate>, PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    /**
     * Holds the background subscriptions started here so they can all be disposed of together.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var fieldTemplateUi: FieldTemplateUi
    private lateinit var horizontalStart: RelativeLayout
    private lateinit var horizontalCentre: RelativeLayout
    private lateinit var horizontalEnd: RelativeLayout
    private lateinit var viewModel: FormViewModel
    private fun deleteImageAsync() {
        // An empty path means there is no stored image, so nothing is deleted and no work is
        // scheduled.
        if (!TextUtils.isEmpty(fieldTemplateUi.data)) {
            val completable: Completable =
                Completable.create { emitter: CompletableEmitter ->
                    InternalFileManager.instance.deleteImage(requireContext().applicationContext, fieldTemplateUi.data)
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // Runs on the main thread after the delete has finished, so the path is cleared only
            // once the file is gone; on error the path is kept.
            val onComplete : () -> Unit = {
                fieldTemplateUi.data = ""
            }
            val onError : (Throwable) -> Unit = {
                it.printStackTrace()
            }
            this.compositeDisposable.add(completable.subscribe(onComplete,onError))
        }
    }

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
                fieldTemplateUi.alignment = 0
                setPreviewAlignment(fieldTemplateUi)
            }
            R.id.textRadioCenter -> if (checked) {
                fieldTemplateUi.alignment = 1
                setPreviewAlignment(fieldTemplateUi)
            }
            R.id.textRadioEnd -> if (checked) {
                fieldTemplateUi.alignment = 2
                setPreviewAlignment(fieldTemplateUi)
            }
        }
        // Runs after any branch above, so the template is saved even when the click left nothing
        // checked or matched no id.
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
        // For any other type, including label and text, no activity is started.
        when (fieldTemplateUi.type){
            2 -> {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Each source gets its own request code (834 picker, 835 scanner, 836 signature),
                // so the result can be matched to where it came from.
                startActivityForResult(intent, 834)
            }
            3 -> {
                startActivityForResult(Intent(activity, ScannerActivity::class.java), 835)
            }
            4 -> {
                startActivityForResult(Intent(activity, SignatureActivity::class.java), 836)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cpv_color_panel_view -> {
                val dialog = ColorPickerDialog.newBuilder()
                    .setColor(fieldTemplateUi.color)
                    .setShowAlphaSlider(false)
                    .create()
                // The picked colour is reported back through this fragment's
                // ColorPickerDialogListener methods.
                dialog.setColorPickerDialogListener(this)
                // Requires the fragment to be attached to an activity; otherwise the !! throws a
                // NullPointerException.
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

    private fun showHorizontalPopup(v: View, menuResourceId: Int)
    {
        // Anchoring on the tapped layout makes the menu open next to the slot it changes.
        val popup = PopupMenu(activity, v)
        popup.menuInflater.inflate(menuResourceId, popup.menu)
        // Item clicks from every slot menu go to onMenuItemClick, which tells the slots apart by
        // item id.
        popup.setOnMenuItemClickListener(this)
        popup.show()
    }

    // Field types: 0 = label, 1 = text, 2 = image, 3 = photo, 4 = signature.
    // Positions: 0 = start, 1 = centre, 2 = end.
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item matches no id and falls through to the else branch.
        when (item?.itemId) {
            R.id.label_start -> addChildField(
                0,
                0
            )
            R.id.text_start -> addChildField(
                1,
                0
            )
            R.id.image_start -> addChildField(
                2,
                0
            )
            R.id.photo_start -> addChildField(
                3,
                0
            )
            R.id.signature_start -> addChildField(
                4,
                0
            )
            // Removal takes only a position, because a slot holds at most one kind of field.
            R.id.remove_start -> removeChildField(0)
            R.id.label_centre -> addChildField(
                0,
                1
            )
            R.id.text_centre -> addChildField(
                1,
                1
            )
            R.id.image_centre -> addChildField(
                2,
                1
            )
            R.id.photo_centre -> addChildField(
                3,
                1
            )
            R.id.signature_centre -> addChildField(
                4,
                1
            )
            R.id.remove_centre -> removeChildField(1)
            R.id.label_end -> addChildField(
                0,
                2
            )
            R.id.text_end -> addChildField(
                1,
                2
            )
            R.id.image_end -> addChildField(
                2,
                2
            )
            R.id.photo_end -> addChildField(
                3,
                2
            )
            R.id.signature_end -> addChildField(
                4,
                2
            )
            R.id.remove_end -> removeChildField(2)
            else -> return false
        }
        return true
    }

    companion object {
        fun instance(
            pageId: Long,
            fieldId: Long,
            backgroundColor: Int,
            imageQuality: Int,
            listenerTemplate: FieldTemplateFragmentListener
        ): FieldTemplateFragment {
            val fragment = FieldTemplateFragment()
            val bundle = Bundle()
            // Ids, colour and quality go into the argument Bundle, which is kept when the fragment
            // is recreated.
            bundle.putLong("pageId", pageId)
            bundle.putLong("fieldId", fieldId)
            bundle.putInt("backgroundColor", backgroundColor)
            bundle.putInt("imageQuality", imageQuality)
            fragment.arguments = bundle
            // The listener is set on this instance only and is not part of the argument Bundle.
            fragment.listenerTemplate = listenerTemplate
            return fragment
        }
    }
}
