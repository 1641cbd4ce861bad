/*
 * Extends the COUI time picker with touch tracking. A down event marks it pressed; an up, cancel
 * or outside event marks it released and notifies the registered OnTouchEndListener. Every event
 * also asks the parent not to intercept, so an enclosing scroller does not take over the gesture.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.coui.appcompat.picker.COUITimePicker

class LocalTalvaDexTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : COUITimePicker(context, attrs, defStyleAttr) {

    private var touchReleased: Boolean = true
    private var touchEndListener: OnTouchEndListener? = null

    init {
        setRowNumber(3)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchReleased = false
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_OUTSIDE -> {
                touchReleased = true
                touchEndListener?.onTouchEnd(this)
            }
        }
        parent?.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Starts true and is false only between a down event and the next up, cancel or outside event.
     */
    fun isTouchReleased(): Boolean = touchReleased

    fun setOnTouchEndListener(listener: OnTouchEndListener) {
        touchEndListener = listener
    }

    interface OnTouchEndListener {
        fun onTouchEnd(picker: LocalTalvaDexTimePicker)
    }
}
