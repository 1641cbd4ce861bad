/*
 * Preference row that shows an animation and an optional title and summary in a custom layout.
 * Callers set the title and summary strings before binding. onBindViewHolder then loads the
 * animation at most once per instance and binds the texts, hiding any that are empty. It picks the
 * summary's top margin from whether the title is shown. The animation resource follows the
 * dark-mode state at the moment it is loaded.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import darkmode.DarkModeHelper

class AiTalvaDexPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {

    /**
     * Empty by default, which hides the title view on bind.
     */
    private var instructionTitle: String = ""

    /**
     * Becomes true after the first load attempt, so later binds skip loadAnimation even for a
     * different item view.
     */
    private var animationSet = false

    private var instructionSummary: String = ""

    init {
        setLayoutResource(R.layout.eye_protect_ai_preference_layout)
    }

    private fun getAnimationResource(): Int {
        return if (DarkModeHelper.isDarkMode(context)) {
            R.raw.ai_intelligent_dark
        } else {
            R.raw.ai_intelligent_light
        }
    }

    /**
     * Extension so the dimension is read through the container view's own context.
     */
    private fun View.dimenToPixels(resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    private fun loadAnimation(itemView: View?) {
        itemView ?: return
        val animView = itemView.findViewById<EffectiveAnimationView>(R.id.anim_view)
        // The resource is set only when the view is missing or not playing, so a running animation
        // is not restarted. When anim_view is absent, animationSet still becomes true and no later
        // bind retries.
        if (animView == null || !animView.isAnimating) {
            animView?.setAnimation(getAnimationResource())
            animationSet = true
        }
    }

    private fun bindInstruction(itemView: View?) {
        itemView ?: return
        // bindText hides the title view itself when instructionTitle is empty.
        val instructionTitleView = itemView.findViewById<TextView?>(R.id.instruction_title)?.apply {
            bindText(this, instructionTitle)
        }
        val instructionSummaryView =
            itemView.findViewById<TextView>(R.id.instruction_summary)
        val instructionSummaryContainerView =
            itemView.findViewById<LinearLayout?>(R.id.instruction_summary_container)
        // The whole summary container is shown or hidden, not just the text view.
        if (instructionSummaryContainerView != null && instructionSummaryView != null) {
            bindTextWithVisibility(
                instructionSummaryView,
                instructionSummary,
                instructionSummaryContainerView
            )
        }
        // Example: a visible title gives the small top margin. A GONE title, or no title view at
        // all, gives the large margin.
        val marginRes = if (instructionTitleView?.visibility == View.VISIBLE) {
            R.dimen.card_instruction_summary_margin_top_small
        } else {
            R.dimen.card_instruction_summary_margin_top_large
        }
        instructionSummaryContainerView?.let {
            // The cast assumes the container sits in a LinearLayout. Any other params type throws
            // here.
            val layoutParams = it.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = it.dimenToPixels(marginRes)
            it.layoutParams = layoutParams
        }
    }


    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (!animationSet) {
            loadAnimation(holder.itemView)
        }
        bindInstruction(holder.itemView)
    }

    /**
     * Only stores the value. The view picks it up on the next onBindViewHolder.
     */
    fun setInstructionTitle(title: String) {
        instructionTitle = title
    }

    /**
     * Only stores the value. An empty summary hides the whole summary container on the next bind.
     */
    fun setInstructionSummary(summary: String) {
        instructionSummary = summary
    }

    companion object {
        private fun bindText(textView: TextView, text: CharSequence) {
            bindTextWithVisibility(textView, text, textView)
        }

        private fun bindTextWithVisibility(
            textView: TextView,
            text: CharSequence,
            visibilityView: View
        ) {
            // Empty text hides visibilityView and leaves the TextView's previous text in place.
            if (text.isNotEmpty()) {
                visibilityView.visibility = View.VISIBLE
                textView.text = text
            } else {
                visibilityView.visibility = View.GONE
            }
        }
    }
}
