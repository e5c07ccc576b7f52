/*
 * A floating action button that saves its image matrix once inflation finishes and puts it back
 * after each setImageResource call, so a swapped icon keeps the matrix it had when inflated.
 */
package com.tortavio.formcreator.ui.editor

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet

import com.google.android.material.floatingactionbutton.FloatingActionButton

class FixedFab : FloatingActionButton {
    private var imageMatrixFix: Matrix? = null

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    /**
     * defStyleAttr is accepted but not passed on, since super receives only context and attrs.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageMatrixFix = this.imageMatrix
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        this.imageMatrix = imageMatrixFix
    }
}
