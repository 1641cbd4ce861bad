/*
 * Preference that only swaps in the rhythm health video layout; its bind adds nothing beyond the
 * default COUIPreference behaviour.
 */
package com.oplus.talvadex.ui.widget

import androidx.preference.PreferenceViewHolder
import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R

class RhythmHealthPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    init {
        setLayoutResource(R.layout.rhythm_health_preference_video_layout)
    }

    companion object {}

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
    }
}
