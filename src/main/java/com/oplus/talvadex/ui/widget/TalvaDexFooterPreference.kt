/*
 * Bottom preference whose root FrameLayout is stretched to the window height. Binding stores the
 * item view if it is a FrameLayout, then sizes it, using the preference context as the activity.
 * updateFooterHeight can also be called directly. It does nothing until a bind has stored the
 * layout, or when no activity is given.
 */
package com.oplus.talvadex.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIBottomPreference
import talvadex.WindowHelper

class TalvaDexFooterPreference(context: Context?, attrs: AttributeSet?) :
    COUIBottomPreference(context, attrs) {

    private var frameLayout: FrameLayout? = null

    fun updateFooterHeight(activity: Activity?) {
        val layout = frameLayout ?: return
        activity ?: return
        val layoutParams = layout.layoutParams
        layoutParams.height = WindowHelper.getWindowHeight(activity)
        layout.layoutParams = layoutParams
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // An item view that is not a FrameLayout leaves any layout stored earlier in place.
        val itemView = holder.itemView as? FrameLayout
        if (itemView != null) {
            frameLayout = itemView
        }
        // When the context is not an Activity, the height is left unchanged.
        val activity = context as? Activity
        updateFooterHeight(activity)
    }
}
