/*
 * A compound view that inflates a layout holding an image and a progress bar, and switches their
 * visibility from a three-valued state. Every assignment to state reruns updateUi, and init runs
 * it once right after binding the two child views. In the failed state the image is reset to the
 * last resource passed to setImageResource, or to the placeholder drawable if none was passed.
 */
package com.tortavio.formcreator.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.DrawableRes

import com.tortavio.formcreator.R

class LoadingImageView : FrameLayout {
    enum class State {
        LOADING,
        LOADED,
        FAILED
    }

    lateinit var imageView: ImageView
    lateinit var progressBar: ProgressBar
    /**
     * This is the resource shown when state becomes FAILED; setImageResource updates it, but
     * setImageBitmap does not.
     */
    @DrawableRes private var imageResourceId = R.drawable.ic_image_place_holder

    /**
     * Starts as LOADED, so a new view shows its image with the spinner hidden.
     */
    var state: State = State.LOADED
        set(value) {
            field = value
            updateUi()
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.loading_image_view, this, true)
        imageView = findViewById(R.id.imageView)
        progressBar = findViewById(R.id.progressBar)

        updateUi()
    }

    fun setImageBitmap(bitmap: Bitmap) {
        imageView.setImageBitmap(bitmap)
    }

    fun setImageResource(@DrawableRes resourceId: Int) {
        imageResourceId = resourceId
        imageView.setImageResource(imageResourceId)
    }

    private fun updateUi() {
        when (state) {
            State.LOADING -> {
                // INVISIBLE keeps the image's space in the layout, unlike GONE, so the frame keeps
                // its size while the spinner shows.
                imageView.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
            }
            State.LOADED -> {
                imageView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
            State.FAILED -> {
                // Any bitmap set earlier is replaced here by the remembered resource.
                imageView.setImageResource(imageResourceId)
                imageView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        }
    }
}
