/*
 * A dialog where the user draws a signature with a finger on a square bitmap, picks the stroke
 * colour with a colour picker and the width with a seek bar, then saves the drawing. One Paint is
 * shared by the drawing canvas and a small sample preview, and each colour or width change updates
 * that paint and repaints the sample. The instance is retained, and the bitmaps live in fields.
 * After a configuration change, onCreateDialog builds new views and setupBitmap attaches the
 * existing bitmaps to them, so the drawing survives. Saving stores the bitmap through
 * InternalFileManager, notifies the listener and then dismisses the dialog.
 */
package com.tortavio.formcreator.ui.editor.form.edit.signature

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.tortavio.color_lib.ColorPickerDialogListener
import com.tortavio.formcreator.R
import com.tortavio.formcreator.utils.InternalFileManager

class SignatureCreationFragment: DialogFragment(), View.OnTouchListener,
    View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    lateinit var signatureImageView: ImageView
    lateinit var sampleImageView: ImageView
    lateinit var widthSeekBar: SeekBar
    /**
     * Shared by the drawing strokes and the sample preview. Its colour and width are updated
     * together with the color and strokeWidth fields.
     */
    lateinit var paint: Paint
    lateinit var sampleCanvas: Canvas
    lateinit var signatureCanvas: Canvas

    private var signatureBitmap: Bitmap? = null
    private var sampleBitmap: Bitmap? = null
    private var color: Int = Color.BLACK
    private var strokeWidth: Float = 15F
    /**
     * Radius of the dots drawn at stroke points. Paint's default butt cap leaves segment ends
     * square, and the dots round them. For example, width 15 gives radius 7.5.
     */
    private var halfStroke: Float = strokeWidth/2
    /**
     * Last touch point; each ACTION_MOVE draws a segment from here to the new point.
     */
    private var prevX = 0F
    private var prevY = 0F
    /**
     * Pixel size of the sample bitmap, read from resources only when that bitmap is first created.
     */
    private var sampleWidth = 0
    private var sampleHeight = 0
    /**
     * Set by getInstance, and again by onAttach whenever the host activity implements the
     * interface.
     */
    private var listener: SignatureCreationListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The retained instance is attached to the new activity after a turn of the screen, and
        // tells that one.
        if (context is SignatureCreationListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the fields, including both bitmaps, colour and width, across configuration
        // changes.
        retainInstance = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        // The root is null because the AlertDialog supplies the parent for this view.
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_signature_creation, null)

        paint = Paint()
        paint.color = color
        paint.strokeWidth = strokeWidth

        signatureImageView = view.findViewById(R.id.signatureImageView)
        sampleImageView = view.findViewById(R.id.sampleImageView)
        sampleImageView.setOnClickListener(this)

        widthSeekBar = view.findViewById(R.id.widthSeekBar)
        // onProgressChanged applies only user-driven changes, so setting the progress here leaves
        // the paint as it is.
        widthSeekBar.progress = strokeWidth.toInt()
        widthSeekBar.setOnSeekBarChangeListener(this)

        view.findViewById<View>(R.id.colorButton).setOnClickListener(this)
        view.findViewById<View>(R.id.saveButton).setOnClickListener(this)
        view.findViewById<View>(R.id.clearButton).setOnClickListener(this)
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(this)

        // Must run before refreshSampleView, which needs sampleCanvas and the sample sizes.
        setupBitmap()
        // refresh initial sample view state based on set values
        refreshSampleView()

        builder.setView(view)
        return builder.create()
    }

    private fun refreshSampleView() {
        // The preview is repainted white first, so the earlier preview does not show through.
        sampleCanvas.drawColor(Color.WHITE)
        // A horizontal line from 10% to 90% of the width at mid-height. For example, a 200×50
        // sample draws from (20,25) to (180,25), with round ends added by the two circles.
        sampleCanvas.drawLine(sampleWidth*0.1F, (sampleHeight/2).toFloat(), sampleWidth*0.9F, (sampleHeight/2).toFloat(), paint)
        sampleCanvas.drawCircle(sampleWidth*0.1F, (sampleHeight/2).toFloat(), halfStroke, paint)
        sampleCanvas.drawCircle(sampleWidth*0.9F, (sampleHeight/2).toFloat(), halfStroke, paint)
        sampleImageView.invalidate()
    }

    private fun setupBitmap() {
        // A bitmap is allocated only on first use or after clear sets it to null. Otherwise the
        // existing bitmap is reused, which keeps the drawing after a configuration change. It is
        // square, with its side taken from image_size.
        if(signatureBitmap == null) {
            val conf = Bitmap.Config.ARGB_8888
            val size = resources.getDimension(R.dimen.image_size).toInt()
            signatureBitmap = Bitmap.createBitmap(size, size, conf)
        }
        signatureImageView.isFocusable = true
        signatureImageView.isClickable = true
        signatureImageView.setImageBitmap(signatureBitmap)
        signatureImageView.setOnTouchListener(this)
        // A new canvas is made every time, so after a clear the strokes go onto the new bitmap.
        signatureCanvas = Canvas(signatureBitmap!!)

        if(sampleBitmap == null) {
            val conf = Bitmap.Config.ARGB_8888
            sampleWidth = resources.getDimension(R.dimen.sample_width).toInt()
            sampleHeight = resources.getDimension(R.dimen.sample_height).toInt()

            sampleBitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, conf)
        }
        sampleImageView.setImageBitmap(sampleBitmap)
        // Like the drawing canvas, this is rebuilt for each call and wraps the reused bitmap.
        sampleCanvas = Canvas(sampleBitmap!!)
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Stops the ancestors from taking over the move events, which would cut the stroke short.
        view.parent.requestDisallowInterceptTouchEvent(true)
        val newX = motionEvent.x
        val newY = motionEvent.y

        when(motionEvent.action){
            // DOWN only records the start point; a tap without movement draws nothing.
            MotionEvent.ACTION_DOWN -> {
                prevX = newX
                prevY = newY
            }
            MotionEvent.ACTION_MOVE -> {
                signatureCanvas.drawLine(prevX, prevY, newX, newY, paint)
                // A dot at each new point fills the gaps where butt-capped segments meet at an
                // angle.
                signatureCanvas.drawCircle(newX, newY, halfStroke, paint)
                prevX = newX
                prevY = newY
                signatureImageView.invalidate()
            }
        }
        // Consuming the event keeps the following MOVE events coming to this listener.
        return true
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.clearButton -> {
                // reset image
                signatureBitmap = null
                // With the field null, setupBitmap allocates a fresh transparent ARGB_8888 bitmap
                // and rebinds the image view and the canvas to it.
                setupBitmap()
            }
            R.id.colorButton, R.id.sampleImageView -> {
                // select color
                val dialog = ColorPickerDialog.newBuilder()
                    .setColor(color)
                    .setShowAlphaSlider(false).create()
                // The chosen colour comes back to this fragment through onColorSelected.
                dialog.setColorPickerDialogListener(this)
                dialog.show(activity?.supportFragmentManager!!, "ColorPickerDialog")
            }
            R.id.saveButton -> {
                // The signature is stored and the listener notified before the dialog closes.
                saveSignature()
                dismiss()
            }
            R.id.cancelButton -> {
                // close dialog
                dismiss()
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if(seekBar.id == R.id.widthSeekBar && fromUser) {
            // Progress p gives width p+1, so progress 0 still draws 1-pixel strokes. halfStroke is
            // recomputed so the joint dots match the new width.
            strokeWidth = (progress + 1).toFloat()
            paint.strokeWidth = strokeWidth
            halfStroke = strokeWidth/2
            refreshSampleView()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // nothing to do, changes are handled in onProgressChanged
    }

    private fun saveSignature() {
        // The bitmap is passed as it is, including its transparent background.
        InternalFileManager.getInstance().storeSignatureInLocalFolder(
            requireActivity().applicationContext, signatureBitmap!!)
        listener?.onSignatureCreated()
    }

    // ColorSelect Dialog
    override fun onColorSelected(dialogId: Int, color: Int) {
        // Kept so the picker opens on the current colour next time.
        this.color = color
        paint.color = color
        refreshSampleView()
    }

    override fun onDialogDismissed(dialogId: Int) {

    }

    /**
     * Implemented by the host so it can reload its signature list after a save.
     */
    interface SignatureCreationListener {
        fun onSignatureCreated()
    }

    companion object {

        const val FRAGMENT_TAG = "SignatureCreationFrag"

        /**
         * Used instead of the constructor so the listener is set before the dialog is shown.
         */
        fun getInstance(listener: SignatureCreationListener): SignatureCreationFragment {
            val frag = SignatureCreationFragment()
            frag.listener = listener
            return frag
        }
    }
}
