// Stand-in for the COUI UI library's time picker (com.coui.appcompat.picker). A FrameLayout holding
// an hour wheel, a minute wheel and (in 12-hour mode) an AM/PM wheel, built from
// android.widget.NumberPicker. It keeps the hour (0-23), the minute and the 24-hour flag. As
// android.widget.TimePicker does, the listener hears every change of the time, whether it came from
// a wheel or from setCurrentHour/setCurrentMinute.
package com.coui.appcompat.picker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.oplus.talvadex.R
import java.text.DateFormatSymbols

open class COUITimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun interface OnTimeChangedListener {
        fun onTimeChanged(view: COUITimePicker, hourOfDay: Int, minute: Int)
    }

    private var hour = 0
    private var minute = 0
    private var is24Hour = true
    private var rowNumber = 5
    private var textVisible = true
    private var listener: OnTimeChangedListener? = null

    /** True while the wheels are being set from code, so their listeners do not echo back. */
    private var updatingWheels = false

    private val hourWheel = NumberPicker(context)
    private val minuteWheel = NumberPicker(context)
    private val amPmWheel = NumberPicker(context)

    init {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        minuteWheel.minValue = 0
        minuteWheel.maxValue = 59
        minuteWheel.setFormatter { String.format("%02d", it) }
        amPmWheel.minValue = 0
        amPmWheel.maxValue = 1
        amPmWheel.displayedValues = amPmStrings()
        for (wheel in arrayOf(hourWheel, minuteWheel, amPmWheel)) {
            wheel.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            row.addView(wheel, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        hourWheel.setOnValueChangedListener { _, _, _ -> onWheelChanged() }
        minuteWheel.setOnValueChangedListener { _, _, _ -> onWheelChanged() }
        amPmWheel.setOnValueChangedListener { _, _, _ -> onWheelChanged() }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        updateWheels()
    }

    private fun amPmStrings(): Array<String> {
        val fromResources = context.resources.getStringArray(R.array.coui_time_picker_ampm)
        return if (fromResources.size >= 2) {
            arrayOf(fromResources[0], fromResources[1])
        } else {
            DateFormatSymbols().amPmStrings.copyOf(2).map { it ?: "" }.toTypedArray()
        }
    }

    /** The number of wheel rows the picker is meant to show (stored; the platform wheels show 3). */
    fun setRowNumber(rows: Int) {
        rowNumber = rows
        requestLayout()
    }

    fun getRowNumber(): Int = rowNumber

    /** Shows or hides the picker's unit labels (the wheels themselves stay). */
    fun setTextVisibility(visible: Boolean) {
        textVisible = visible
    }

    fun isTextVisible(): Boolean = textVisible

    fun setIs24HourView(is24HourView: Boolean) {
        if (is24Hour == is24HourView) return
        is24Hour = is24HourView
        updateWheels()
    }

    fun is24HourView(): Boolean = is24Hour

    fun setCurrentHour(currentHour: Int) {
        setTime(currentHour.coerceIn(0, 23), minute)
    }

    fun getCurrentHour(): Int = hour

    fun setCurrentMinute(currentMinute: Int) {
        setTime(hour, currentMinute.coerceIn(0, 59))
    }

    fun getCurrentMinute(): Int = minute

    fun setOnTimeChangedListener(l: OnTimeChangedListener?) {
        listener = l
    }

    private fun setTime(newHour: Int, newMinute: Int) {
        if (newHour == hour && newMinute == minute) return
        hour = newHour
        minute = newMinute
        updateWheels()
        listener?.onTimeChanged(this, hour, minute)
    }

    private fun onWheelChanged() {
        if (updatingWheels) return
        val newHour = if (is24Hour) {
            hourWheel.value
        } else {
            // The 12-hour wheel runs 1..12; 12 is hour 0 of its half of the day.
            hourWheel.value % 12 + if (amPmWheel.value == 1) 12 else 0
        }
        setTime(newHour, minuteWheel.value)
    }

    private fun updateWheels() {
        updatingWheels = true
        try {
            if (is24Hour) {
                hourWheel.minValue = 0
                hourWheel.maxValue = 23
                hourWheel.setFormatter { String.format("%02d", it) }
                hourWheel.value = hour
                amPmWheel.visibility = GONE
            } else {
                hourWheel.minValue = 1
                hourWheel.maxValue = 12
                hourWheel.setFormatter(null)
                hourWheel.value = if (hour % 12 == 0) 12 else hour % 12
                amPmWheel.value = if (hour >= 12) 1 else 0
                amPmWheel.visibility = VISIBLE
            }
            minuteWheel.value = minute
        } finally {
            updatingWheels = false
        }
    }
}
