// Stand-in for the COUI UI library's COUISeekBar (com.coui.appcompat.seekbar). Unlike
// android.widget.SeekBar it is a plain View with its own listener type. It keeps max and progress
// (progress clamped to 0..max), draws a track with the progress part in the theme's
// couiColorPrimary, and tells its listener of every change of progress, including changes made in
// code (fromUser = false). A touch drag gives onStartTrackingTouch, onProgressChanged(fromUser =
// true) as the finger moves, then onStopTrackingTouch.
package com.coui.appcompat.seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.oplus.talvadex.R
import theme.ThemeColorUtil

open class COUISeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: COUISeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: COUISeekBar)
        fun onStopTrackingTouch(seekBar: COUISeekBar)
    }

    private var listener: OnSeekBarChangeListener? = null
    private var tracking = false

    private val density = resources.displayMetrics.density
    private val trackHeight = 4f * density
    private val thumbRadius = 10f * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        isClickable = true
        isFocusable = true
        val accent = ThemeColorUtil.getAttrColor(context, android.R.attr.colorAccent, 0xFF2F74FF.toInt())
        progressPaint.color = ThemeColorUtil.getAttrColor(context, R.attr.couiColorPrimary, accent)
        trackPaint.color = 0x33000000
    }

    var max: Int = 100
        set(value) {
            val newMax = value.coerceAtLeast(0)
            if (field == newMax) return
            field = newMax
            if (progress > newMax) {
                setProgressInternal(newMax, false)
            } else {
                redraw()
            }
        }

    private var current = 0

    var progress: Int
        get() = current
        set(value) {
            setProgressInternal(value, false)
        }

    fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        listener = l
    }

    /** True between the start and the stop of a touch drag. */
    fun isTracking(): Boolean = tracking

    private fun setProgressInternal(value: Int, fromUser: Boolean) {
        val clamped = value.coerceIn(0, max)
        if (clamped == current) return
        current = clamped
        redraw()
        listener?.onProgressChanged(this, clamped, fromUser)
    }

    private fun redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) invalidate() else postInvalidate()
    }

    override fun getSuggestedMinimumHeight(): Int =
        maxOf(super.getSuggestedMinimumHeight(), (thumbRadius * 2).toInt() + paddingTop + paddingBottom)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    private val trackStart: Float get() = paddingLeft + thumbRadius
    private val trackEnd: Float get() = width - paddingRight - thumbRadius

    private val isRtl: Boolean get() = layoutDirection == LAYOUT_DIRECTION_RTL

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val start = trackStart
        val end = trackEnd
        if (end <= start) return
        trackPaint.strokeWidth = trackHeight
        trackPaint.strokeCap = Paint.Cap.ROUND
        canvas.drawLine(start, centerY, end, centerY, trackPaint)
        val fraction = if (max == 0) 0f else progress.toFloat() / max
        val thumbX = if (isRtl) end - (end - start) * fraction else start + (end - start) * fraction
        progressPaint.strokeWidth = trackHeight
        progressPaint.strokeCap = Paint.Cap.ROUND
        canvas.drawLine(if (isRtl) end else start, centerY, thumbX, centerY, progressPaint)
        canvas.drawCircle(thumbX, centerY, thumbRadius, progressPaint)
    }

    private fun progressAt(x: Float): Int {
        val start = trackStart
        val end = trackEnd
        if (end <= start) return progress
        var fraction = ((x - start) / (end - start)).coerceIn(0f, 1f)
        if (isRtl) fraction = 1f - fraction
        return Math.round(fraction * max)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                isPressed = true
                tracking = true
                listener?.onStartTrackingTouch(this)
                setProgressInternal(progressAt(event.x), true)
            }
            MotionEvent.ACTION_MOVE -> if (tracking) {
                setProgressInternal(progressAt(event.x), true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (tracking) {
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    setProgressInternal(progressAt(event.x), true)
                }
                tracking = false
                isPressed = false
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onStopTrackingTouch(this)
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
