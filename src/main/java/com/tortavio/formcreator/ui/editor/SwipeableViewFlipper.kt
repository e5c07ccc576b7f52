/*
 * A ViewFlipper that changes child on a horizontal swipe. A touch-down stores its x position, and
 * a touch-up more than a tenth of the width away moves one child forward or back, with matching
 * slide animations. The four animations are loaded once in the constructor and assigned to
 * inAnimation and outAnimation just before each switch. Nothing happens past the first or last
 * child.
 */
package com.tortavio.formcreator.ui.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper

import com.tortavio.formcreator.R

import kotlin.math.abs

class SwipeableViewFlipper : ViewFlipper {

    private var initialX = 0f
    private lateinit var slideInLeft : Animation
    private lateinit var slideInRight : Animation
    private lateinit  var slideOutLeft : Animation
    private lateinit var slideOutRight : Animation
    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)

        slideInLeft = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left)
        slideInRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right)
        slideOutLeft = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left)
        slideOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right)

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Asks the parent to stop intercepting on every event, so a scrolling parent cannot take
        // the gesture partway through.
        parent.requestDisallowInterceptTouchEvent(true)
        val action = event?.action
        if(event != null && action == MotionEvent.ACTION_DOWN) {
            initialX = event.x
            // Returning true for ACTION_DOWN claims the gesture, so the matching ACTION_UP reaches
            // this view.
            return true
        }
        if(event != null && action == MotionEvent.ACTION_UP) {
            // width / 10 is integer division, so a width of 1080 needs more than 108 pixels of
            // travel, and a 100-pixel swipe changes nothing.
            if(abs(event.x - initialX) > width / 10) {
                if(event.x < initialX) {
                    if(displayedChild < childCount - 1) {
                        inAnimation = slideInRight
                        outAnimation = slideOutLeft
                        showNext()
                    }
                } else if(event.x > initialX) {
                    if(displayedChild > 0) {
                        inAnimation = slideInLeft
                        outAnimation = slideOutRight
                        showPrevious()
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }


}
