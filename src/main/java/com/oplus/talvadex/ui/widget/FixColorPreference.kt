/*
 * Mark-style preference that, after the base binding, sets its title text color to the preference
 * title color resource, replacing whatever color the base class applied.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIMarkPreference
import com.oplus.talvadex.R

class FixColorPreference(
    context: Context?,
    attrs: AttributeSet?
) : COUIMarkPreference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The cast assumes the bound layout has a TextView with android.R.id.title and throws if
        // it does not.
        val title = holder.findViewById(android.R.id.title) as TextView
        title.setTextColor(context.getColor(R.color.coui_preference_title_color))
    }
}
