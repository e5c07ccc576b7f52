package com.tortavio.formcreator.ui.properties.field

import android.content.Intent
import android.graphics.Typeface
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
import com.tortavio.formcreator.database.Field
import com.tortavio.formcreator.database.FieldUi
import com.tortavio.formcreator.ui.FormViewModel
import com.tortavio.formcreator.ui.editor.form.edit.scan.ScannerActivity
import com.tortavio.formcreator.ui.editor.form.edit.signature.SignatureActivity
import com.tortavio.formcreator.utils.InternalFileManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FieldFragment : Fragment(), View.OnClickListener, Observer<Field>,
    PopupMenu.OnMenuItemClickListener, ColorPickerDialogListener {

    private val compositeDisposable = CompositeDisposable()

    private lateinit var fieldUi: FieldUi
    private lateinit var viewModel: FormViewModel

    private lateinit var horizontalCentre : RelativeLayout
    private lateinit var horizontalEnd : RelativeLayout
    private lateinit var horizontalStart : RelativeLayout


    /**
     * Removes the stored image file off the main thread, then clears the reference to it.
     */
    private fun deleteImageAsync() {
        // With no stored image path there is nothing to delete, so no work is scheduled.
        if (!TextUtils.isEmpty(fieldUi.data)) {
            compositeDisposable.add(Completable.create {
                try {
                    InternalFileManager
                        .instance
                        .deleteImage(requireContext().applicationContext, fieldUi.data)
                    it.onComplete()
                } catch (e: Exception) {
                    // tryOnError drops the error if the subscriber is already disposed, rather
                    // than raising an undeliverable error.
                    it.tryOnError(e)
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                // Cleared only after the delete succeeds, so a failed delete keeps the path.
                fieldUi.data = ""
            }, Throwable::printStackTrace))
        }
    }

    /**
     * Style radios store Typeface constants. Alignment radios store 0 for start, 1 for centre and
     * 2 for end, the same position codes used for child fields.
     */
    private fun onStyleRadioButtonClicked(view: View) {

        // Is the button now checked?
        val checked = (view as RadioButton).isChecked

        // Check which radio button was clicked
        when (view.getId()) {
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
                    // The alignment is set first because setPreviewAlignment reads it from
                    // fieldUi.
                    fieldUi.alignment = 0
                    setPreviewAlignment(fieldUi)
                }
            }
            R.id.textRadioCenter -> {
                if (checked) {
                    fieldUi.alignment = 1
                    setPreviewAlignment(fieldUi)
                }
            }
            R.id.textRadioEnd -> {
                if (checked) {
                    fieldUi.alignment = 2
                    setPreviewAlignment(fieldUi)
                }
            }

        }

        // Runs after every click, even an unchecked one, and saves whatever fieldUi currently
        // holds on the io thread.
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
     * Field type 2 picks an existing image, 3 opens the scanner and 4 opens signature drawing.
     * Other types do nothing.
     */
    private fun onSelectImage() {
        when (fieldUi.type) {
            2 -> {
                //chose the image
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Request codes 834, 835 and 836 tell the returned results apart by source.
                startActivityForResult(intent, 834)
            }
            3 -> {
                //open camera activity
                startActivityForResult(
                    Intent(activity, ScannerActivity::class.java),
                    835
                )
            }
            4 -> {
                //open the signature draw activity
                startActivityForResult(
                    Intent(
                        activity,
                        SignatureActivity::class.java
                    ), 836
                )
            }
        }
    }


    //when a widget is clicked
    override fun onClick(v: View) {
        when (v.id) {
            R.id.cpv_color_panel_view -> {
                ColorPickerDialog.newBuilder()
                    .setColor(fieldUi.color)
                    .setShowAlphaSlider(false)
                    .create().apply {
                        // The chosen colour comes back through this fragment's
                        // ColorPickerDialogListener callbacks.
                        setColorPickerDialogListener(this@FieldFragment)
                        show(activity?.supportFragmentManager!!, "ColorPickerDialog")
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


    private fun showHorizontalPopup(v: View, menuResourceId: Int) {
        // The popup is anchored to the tapped column's layout, so it opens beside that column.
        val menu = PopupMenu(activity, v)
        menu.menuInflater.inflate(menuResourceId, menu.menu)
        menu.setOnMenuItemClickListener(this)
        menu.show()
    }

    //adds or removes child field
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // The first argument to addChildField is the field type: 0 label, 1 text, 2 image, 3
        // photo, 4 signature. The second is the position: 0 start, 1 centre, 2 end.
        when (item?.itemId) {
            R.id.label_start -> {
                addChildField(0, 0)
            }
            R.id.text_start -> {
                addChildField(1, 0)
            }
            R.id.image_start -> {
                addChildField(2, 0)
            }
            R.id.photo_start -> {
                addChildField(3, 0)
            }
            R.id.signature_start -> {
                addChildField(4, 0)
            }
            R.id.remove_start -> {
                removeChildField(0)
            }
            R.id.label_centre -> {
                addChildField(0, 1)
            }
            R.id.text_centre -> {
                addChildField(1, 1)
            }
            R.id.image_centre -> {
                addChildField(2, 1)
            }
            R.id.photo_centre -> {
                addChildField(3, 1)
            }
            R.id.signature_centre -> {
                addChildField(4, 1)
            }
            R.id.remove_centre -> {
                removeChildField(1)
            }
            R.id.label_end -> {
                addChildField(0, 2)
            }
            R.id.text_end -> {
                addChildField(1, 2)
            }
            R.id.image_end -> {
                addChildField(2, 2)
            }
            R.id.photo_end -> {
                addChildField(3, 2)
            }
            R.id.signature_end -> {
                addChildField(4, 2)
            }
            R.id.remove_end -> {
                removeChildField(2)
            }
            else -> {
                // Unknown or null items return false, so this handler does not consume them.
                return false
            }
        }
        return true
    }


}
