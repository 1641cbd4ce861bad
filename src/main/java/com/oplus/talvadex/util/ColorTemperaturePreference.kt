package com.oplus.talvadex.util

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import calnono.ProEyesColorTemperatureController
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.seekbar.COUISeekBar
import com.coui.appcompat.textview.COUITextView
import com.oplus.talvadex.R

/**
 * The colour temperature slider row of the eye-protect page. Each bind hands the row's seek bar
 * and revert text to a new ProEyesColorTemperatureController; the page detaches it in onPause and
 * attaches it again in onResume, so the slider follows the stored level only while the page is in
 * front.
 */
class ColorTemperaturePreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var temperatureController: ProEyesColorTemperatureController? = null

    init {
        setLayoutResource(R.layout.eye_protect_color_temperature_layout)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The controller of an earlier bind is detached first, so a rebind never leaves one
        // listening on old views.
        temperatureController?.detach()
        temperatureController = null
        val seekBar = holder.findViewById(R.id.seekbar) as COUISeekBar
        val revertView = holder.findViewById(R.id.revert_text_view) as? COUITextView
        temperatureController = ProEyesColorTemperatureController(context, seekBar, revertView)
        temperatureController?.attach()
    }

    /**
     * Attaches the controller of the last bind again; before any bind there is nothing to attach.
     */
    fun attachController() {
        temperatureController?.attach()
    }

    /**
     * Stops the controller listening but keeps it, so attachController can resume without a
     * rebind.
     */
    fun detachController() {
        temperatureController?.detach()
    }
}
