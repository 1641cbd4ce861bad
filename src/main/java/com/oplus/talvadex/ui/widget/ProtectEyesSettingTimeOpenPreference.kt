/*
 * Shows a begin time read through TalvaDexUtil in a preference row, and clicking the row inflates
 * an inline time picker from a ViewStub and toggles its visibility. Each picker change copies the
 * time into startHour and startMinute, and each change or touch release restarts a 500 ms handler
 * message. When that message fires after the finger is lifted, the begin time is moved one minute
 * earlier if it equals the stored end time, then written back. bindOpenTime must run before any
 * click, because inflation needs the stub it looks up, and each bind reloads the begin time from
 * storage.
 */
package com.oplus.talvadex.ui.widget

import androidx.preference.PreferenceViewHolder
import android.content.ContentResolver
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.coui.appcompat.picker.COUITimePicker
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil
import app.talvadex.listener.CloseTimeListener

/**
 * 开始时间
 */
class ProtectEyesSettingTimeOpenPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes),
    View.OnClickListener, LocalTalvaDexTimePicker.OnTouchEndListener {
    /**
     * Shows the stored begin time and toggles an inline picker for it; picked times are written
     * back through TalvaDexUtil after a debounce.
     */
    private var openTimeText: TextView? = null
    /**
     * Stays null until the stub is inflated; a rebind that supplies a fresh, uninflated stub makes
     * ensurePickerInflated inflate it and look the picker up again.
     */
    private var timePicker: LocalTalvaDexTimePicker? = null
    private var pickerStub: ViewStub? = null
    /**
     * Set from the stored flag at construction, then replaced on every save with the opposite of
     * the flag read at that moment.
     */
    private var nextDay: Boolean
    /**
     * Working begin time: loaded on bind, overwritten by every picker change, and written back by
     * saveSettings.
     */
    private var startHour = 0
    private var startMinute = 0
    /**
     * Stored end time, reread each time a debounced update is applied and compared against the
     * begin time.
     */
    private var savedHour = 0
    private var savedMinute = 0
    /**
     * Whether the picker is open; it outlives view rebinds, so bindOpenTime inflates the picker
     * again when it is set.
     */
    private var expanded = false
    private var stateListener: CloseTimeListener? = null
    private val tomorrowText: String
    private val resolver: ContentResolver

    /**
     * When set, the next bind returns at once and clears the flag.
     */
    @Volatile
    private var suppressBind = false

    /**
     * Handler() with no looper uses the looper of the thread that constructs the preference, so
     * debounced updates run on that thread.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_TYPE_UPDATE_TIME) {
                applyPickedTime(msg.obj as LocalTalvaDexTimePicker)
            }
        }
    }

    init {
        tomorrowText = context.resources.getString(R.string.tomorrow)
        resolver = context.contentResolver
        setLayoutResource(R.layout.protect_eyes_settings_time_open_preference)
        nextDay = TalvaDexUtil.isFixTimeChange(resolver)
    }

    private fun ensurePickerInflated() {
        // A ViewStub has a parent only until it is inflated, so this inflates when no picker
        // exists yet or when a rebind supplied a stub that is still uninflated.
        if (timePicker == null || hasParent(pickerStub)) {
            // The parent is taken before inflate() because inflating removes the stub from it;
            // pickerStub must already have been set by bindOpenTime.
            val parent = pickerStub!!.parent as ViewGroup
            pickerStub!!.inflate()
            timePicker = parent.findViewById(R.id.open_time_picker)
            setupPicker()
        }
    }

    private fun hasParent(stub: ViewStub?): Boolean {
        return stub!!.parent != null
    }

    private fun scheduleTimeUpdate(picker: COUITimePicker) {
        // Only one update is ever pending: each change or touch release cancels the previous
        // message, so the write happens 500 ms after the last event.
        if (handler.hasMessages(MSG_TYPE_UPDATE_TIME)) {
            handler.removeMessages(MSG_TYPE_UPDATE_TIME)
        }
        val msg = Message.obtain(handler, MSG_TYPE_UPDATE_TIME, picker)
        handler.sendMessageDelayed(msg, TIME_UPDATE_DELAY)
    }

    private fun saveSettings(nextDay: Boolean) {
        TalvaDexUtil.setBeginTimeHour(resolver, startHour)
        TalvaDexUtil.setBeginTimeMin(resolver, startMinute)
        TalvaDexUtil.setFixTimeChange(resolver, nextDay)
    }

    /**
     * 关闭时间与开始时间不可以相同
     * @param picker
     */
    private fun applyPickedTime(picker: LocalTalvaDexTimePicker) {
        savedHour = TalvaDexUtil.getEndTimeHour(resolver)
        savedMinute = TalvaDexUtil.getEndTimeMin(resolver)
        // While the finger is still down nothing is saved; onTouchEnd schedules another update
        // once it lifts.
        if (!picker.isTouchReleased()) {
            return
        }
        // Only the picker this preference currently holds may adjust the shown time; a message
        // carrying an older picker still reaches the save below.
        if (picker == timePicker) {
            // 开始时间是否与关闭时间相等
            if (startHour == savedHour && startMinute == savedMinute) {
                // 如果开始Min是0
                if (startMinute == 0) {
                    // With minute 0, the minute becomes 59 and the hour drops by one, so 08:00
                    // becomes 07:59, and 00:00 becomes 23:59 after the wrap below.
                    startMinute = 59
                    // 如果小时是0,变为23
                    startHour -= 1
                    if (startHour == -1) {
                        startHour = 23
                    }
                } else {
                    // Otherwise only the minute drops, so 08:30 against an end of 08:30 becomes
                    // 08:29.
                    startMinute -= 1
                }
                // setCurrentHour reports the picker's old minute to the listener, which
                // overwrites startMinute, so the nudged minute is kept aside.
                val minute = startMinute
                timePicker!!.setCurrentHour(startHour)
                timePicker!!.setCurrentMinute(minute)
                openTimeText!!.text = TalvaDexUtil.formatTimeText(startHour, startMinute, timePicker!!.is24HourView(), context)
            } else {
                openTimeText!!.text = TalvaDexUtil.formatTimeText(startHour, startMinute, timePicker!!.is24HourView(), context)
            }
        }
        // The stored flag is read and inverted, and saveSettings writes that inverted value along
        // with the begin hour and minute.
        nextDay = !TalvaDexUtil.isFixTimeChange(resolver)
        saveSettings(nextDay)
    }

    private fun refreshTextSelected() {
        openTimeText!!.isSelected = expanded
    }

    fun setupPicker() {
        if (timePicker != null) {
            val is24Hour = DateFormat.is24HourFormat(context)
            timePicker!!.setIs24HourView(is24Hour)
            // Visibility follows expanded, so a newly inflated picker matches the open or closed
            // state kept across rebinds.
            timePicker!!.setVisibility(if (expanded) View.VISIBLE else View.GONE)
            timePicker!!.setTextVisibility(false)
            timePicker!!.setCurrentHour(startHour)
            timePicker!!.setCurrentMinute(startMinute)
            timePicker!!.setOnTouchEndListener(this@ProtectEyesSettingTimeOpenPreference)
            // Every change updates the working time at once but leaves storage to the debounced
            // message.
            timePicker!!.setOnTimeChangedListener { picker, hour, minute ->
                startHour = hour
                startMinute = minute
                scheduleTimeUpdate(picker!!)
            }
        }
    }

    private fun bindOpenTime(holder: PreferenceViewHolder) {
        if (suppressBind) {
            suppressBind = false
            return
        }
        holder.findViewById(R.id.open_time_preference_root)
        holder.itemView.setOnClickListener(this@ProtectEyesSettingTimeOpenPreference)
        openTimeText = holder.findViewById(R.id.open_time) as TextView
        pickerStub = holder.findViewById(R.id.open_time_picker_stub) as ViewStub
        val is24Hour = DateFormat.is24HourFormat(context)
        // Each bind reloads the begin time from storage, replacing any picker value that has not
        // been saved yet.
        startHour = TalvaDexUtil.getBeginTimeHour(resolver)
        startMinute = TalvaDexUtil.getBeginTimeMin(resolver)
        openTimeText!!.text = TalvaDexUtil.formatTimeText(startHour, startMinute, is24Hour, context)
        refreshTextSelected()
        if (expanded) {
            ensurePickerInflated()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        bindOpenTime(holder)
    }

    fun setStateListener(listener: CloseTimeListener) {
        stateListener = listener
    }

    fun setPickerVisibility(visibility: Int) {
        timePicker?.setVisibility(visibility)
    }

    override fun onTouchEnd(picker: LocalTalvaDexTimePicker) {
        scheduleTimeUpdate(picker)
    }

    override fun onClick(v: View) {
        // Inflates the picker on the first click; this relies on the stub found by the latest
        // bind.
        ensurePickerInflated()
        if (timePicker!!.getVisibility() != View.VISIBLE) {
            timePicker!!.setVisibility(View.VISIBLE)
            expanded = true
        } else {
            timePicker!!.setVisibility(View.GONE)
            expanded = false
        }
        stateListener?.onStateChanged(expanded)
        refreshTextSelected()
    }

    companion object {
        private const val MSG_TYPE_UPDATE_TIME = 100
        private const val TIME_UPDATE_DELAY: Long = 500
    }
}
