/*
 * Shows a stored end time as a preference row and lets the user change it with an inline time
 * picker. Binding reads the end hour and minute through TalvaDexUtil and writes the summary, which
 * is prefixed with the tomorrow text when the end falls before the begin time. Picker changes
 * update selectedHour and selectedMinute and post a debounced message. The handler applies the
 * time only after the finger is lifted, moving it off the begin time if needed. It then rewrites
 * the summary and saves the hour, the minute and the next-day flag.
 */
package com.oplus.talvadex.ui.widget

import android.content.ContentResolver
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.ViewStub
import com.coui.appcompat.picker.COUITimePicker
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil
import app.talvadex.listener.CloseTimeListener
import androidx.preference.PreferenceViewHolder

class ProtectEyesSettingTimeClosePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    COUIPreference(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener,
    LocalTalvaDexTimePicker.OnTouchEndListener {
    private val cr: ContentResolver
    private var closeTimeView: TextView? = null
    private var closeTimeRoot: View? = null

    private var timePicker: LocalTalvaDexTimePicker? = null

    private var timePickerStub: ViewStub? = null
    private val tomorrowText: String


    /**
     * currentHour and currentMinute hold the begin time; they are reloaded from settings whenever
     * the summary is built or a time is applied.
     */
    private var currentHour = 0
    private var currentMinute = 0
    /**
     * selectedHour and selectedMinute hold the end time being edited; they are loaded on bind and
     * updated by the picker listener.
     */
    private var selectedHour = 0
    private var selectedMinute = 0
    /**
     * Whether the picker is shown; the value survives rebinds, so a rebind with it true inflates
     * and shows the picker again.
     */
    private var expanded = false
    private var closeTimeListener: CloseTimeListener? = null


    /**
     * 是否次日时间生效
     */
    private var isNextDayClose = false

    /**
     * When set, the next bind does nothing and clears the flag, so the row keeps its previous view
     * references and state.
     */
    @Volatile
    var skipNextBind=false

    private fun ensurePickerInflated() {
        val picker = timePicker
        // A ViewStub leaves its parent when inflated, so a stub that still has a parent is not yet
        // inflated; the parent is read before inflate() because the stub has none afterwards.
        if(picker==null || hasParent(timePickerStub)) {
            timePickerStub!!.apply {
                val parent = this.parent as ViewGroup
                inflate()
                timePicker = parent.findViewById(R.id.close_time_picker)
                setupPicker()
            }
        }

    }

    /**
     * 配置时间选择器的显示与监听
     */
    private fun setupPicker() {
        // The picker copies selectedHour, selectedMinute and expanded, so those must be loaded
        // before inflation.
        val is24Hour: Boolean = DateFormat.is24HourFormat(context)
        timePicker?.setIs24HourView(is24Hour)
        timePicker?.visibility = if(expanded) View.VISIBLE else View.GONE
        timePicker?.setTextVisibility(false)
        timePicker?.setCurrentHour(selectedHour)
        timePicker?.setCurrentMinute(selectedMinute)

        timePicker?.setOnTouchEndListener(this)
        // Each wheel change only stores the new time and restarts the delay; nothing is saved
        // here.
        timePicker?.setOnTimeChangedListener { view, hour, minute ->
            selectedHour = hour
            selectedMinute = minute
            scheduleTimeApply(view)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        bindCloseTimeViews(holder)
    }

    private fun bindCloseTimeViews(holder: PreferenceViewHolder) {
        if(skipNextBind){
            skipNextBind=false
            return
        }
        closeTimeRoot = holder.findViewById(R.id.close_time_preference_root)
        holder.itemView.setOnClickListener(this)
        closeTimeView = holder.findViewById(R.id.close_time) as TextView
        timePickerStub = holder.findViewById(R.id.close_time_picker_stub) as ViewStub
        val is24Hour: Boolean = DateFormat.is24HourFormat(context)
        // The end time is read from settings on every bind, replacing any picker value not yet
        // saved.
        selectedHour = TalvaDexUtil.getEndTimeHour(cr)
        selectedMinute = TalvaDexUtil.getEndTimeMin(cr)
        val stime: String =
            TalvaDexUtil.formatTimeText(selectedHour, selectedMinute, is24Hour, context)

        updateSummary(stime)

        refreshSelectedState()
        // The picker is inflated here only when it is already expanded; otherwise inflation waits
        // for the first tap.
        if(expanded){
            ensurePickerInflated()
        }
    }
    private fun hasParent(stub: ViewStub?): Boolean{
        return stub!!.parent!=null
    }

    init {
        setLayoutResource(R.layout.protect_eyes_settings_time_close_preference)
        tomorrowText = context.resources.getString(R.string.tomorrow)
        cr = context.contentResolver
        //当前固定结束时间是今天还是明天
        isNextDayClose = TalvaDexUtil.isFixTimeChange(cr)
    }


    fun scheduleTimeApply(view: COUITimePicker){
        // At most one message with what 100 is pending: each call drops it and posts a new one 500
        // ms later, so changes at 0, 200 and 400 ms apply once at about 900 ms.
        if (handler.hasMessages(100)) {
            handler.removeMessages(100)
        }
        val msg: Message = Message.obtain(handler, 100, view)
        handler.sendMessageDelayed(msg, 500)
    }

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                // obj is the picker handed to scheduleTimeApply, which must be a
                // LocalTalvaDexTimePicker for this cast.
                val picker: LocalTalvaDexTimePicker = msg.obj as LocalTalvaDexTimePicker
                applyPickerTime(picker)
            }
        }
    }

    fun refreshSelectedState() {
        // closeTimeView is set only in bind, so this needs a prior bind.
        closeTimeView!!.isSelected=expanded
    }

    private fun updateSummary(timeRange: String) {
        //判断是否为跨二十四小时
        currentHour = TalvaDexUtil.getBeginTimeHour(cr)
        currentMinute = TalvaDexUtil.getBeginTimeMin(cr)
        val beginMinute = currentMinute
        val beginHour = currentHour
        val endHour = selectedHour
        // Begin 22:00 with end 07:00 gives the tomorrow prefix; begin 07:30 with end 07:10 does
        // too; begin 07:00 with end 07:00 does not.
        val stime = if (beginHour > endHour || beginHour == endHour && beginMinute > selectedMinute)
            "$tomorrowText $timeRange"
        else timeRange
        closeTimeView!!.text = stime
    }

    private fun applyPickerTime(picker: LocalTalvaDexTimePicker) {
        // An apply that fires while the finger is still down is dropped; onTouchEnd schedules
        // another after release, so the save happens then.
        if(!picker.isTouchReleased()) {
            return
        }
        currentHour = TalvaDexUtil.getBeginTimeHour(cr)
        currentMinute = TalvaDexUtil.getBeginTimeMin(cr)
        // An end time equal to the begin time is moved one minute later: begin and end 22:00 saves
        // 22:01, and 23:59 rolls over to 00:00.
        if (currentHour == selectedHour && currentMinute == selectedMinute) {
            if (selectedMinute == 59) {
                selectedMinute = 0
                selectedHour++
                if (selectedHour == 24) {
                    selectedHour = 0
                }
            } else {
                selectedMinute++
            }
            // setCurrentHour reports the picker's old minute to the listener, which overwrites
            // selectedMinute, so the nudged minute is kept aside.
            val minute = selectedMinute
            timePicker!!.setCurrentHour(selectedHour)
            timePicker!!.setCurrentMinute(minute)
            val timeText: String = TalvaDexUtil.formatTimeText(
                selectedHour,
                selectedMinute,
                timePicker!!.is24HourView(),
                context
            )

            // 更新文案，然后保存设置
            updateSummary(timeText)
            // The saved flag is the negation of the one currently stored, written together with
            // the hour and minute.
            isNextDayClose = !TalvaDexUtil.isFixTimeChange(cr)
            saveCloseTimeSettings(isNextDayClose)
        } else {
            val timeText: String = TalvaDexUtil.formatTimeText(
                selectedHour,
                selectedMinute,
                timePicker!!.is24HourView(),
                context
            )

            // 更新文案，然后保存设置
            updateSummary(timeText)
            isNextDayClose = !TalvaDexUtil.isFixTimeChange(cr)
            saveCloseTimeSettings(isNextDayClose)
        }
    }

    override fun onTouchEnd(picker: LocalTalvaDexTimePicker) {
        // Releasing, cancelling or leaving the touch restarts the delay, so the final value is
        // applied about 500 ms after release.
        scheduleTimeApply(picker)
    }

    private fun saveCloseTimeSettings(isNextDayClose: Boolean) {
        TalvaDexUtil.setEndTimeHour(cr, selectedHour)
        TalvaDexUtil.setEndTimeMin(cr, selectedMinute)
        TalvaDexUtil.setFixTimeChange(cr, isNextDayClose)
    }

    fun setCloseTimeListener(listener: CloseTimeListener) {
        closeTimeListener = listener
    }

    fun setPickerVisibility(visibility:Int){
        // Does nothing before the picker is inflated, and unlike onClick it leaves expanded
        // unchanged.
        timePicker?.visibility=visibility
    }

    override fun onClick(v: View) {
        // Tapping the row toggles the picker and expanded together, then notifies the listener and
        // updates the selected state of the time text.
        ensurePickerInflated()
        val picker = timePicker
        if(picker!!.visibility!=View.VISIBLE) {
            picker.visibility=View.VISIBLE
            expanded = true
        }
        else {
            picker.visibility=View.GONE
            expanded=false
        }
        closeTimeListener?.onStateChanged(expanded)
        refreshSelectedState()
    }

}
