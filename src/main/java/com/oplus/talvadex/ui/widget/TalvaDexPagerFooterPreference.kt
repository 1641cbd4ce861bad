/*
 * Footer preference whose summary contains one tappable phrase. setClickableText stores the phrase
 * and a span that wraps the listener, then sets the full summary. On bind, the first occurrence of
 * the phrase gets the click span, no underline and the theme's primary color. LinkMovementMethod
 * makes that span respond to taps. The companion builds a listener that opens the system developer
 * options screen in the settings package.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.oplus.talvadex.R
import theme.ThemeColorUtil
import app.ui.NoUnderlineSpan

class TalvaDexPagerFooterPreference(context: Context, attrs: AttributeSet?) :
    Preference(context, attrs) {

    private var clickableText: String? = null

    private var clickableSpan: ClickableSpan? = null

    init {
        setLayoutResource(R.layout.eye_protect_footer_preference_center)
    }

    /**
     * Call before binding. Assigning the summary makes the preference notify a change, so the new
     * text gets bound.
     */
    fun setClickableText(text: String, clickableText: String, onClickListener: () -> (Unit)) {
        this.clickableText = clickableText
        clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickListener()
            }
        }
        summary = text
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val summaryView = holder.findViewById(android.R.id.summary)
        val textView = summaryView as? TextView
        // If any piece is missing, the summary stays as the base class bound it, without spans.
        if (textView == null || clickableText == null || clickableSpan == null || summary == null) return

        val spannable = SpannableString(summary)
        // Only the first match gets spans. Example: summary "Open settings here" with phrase
        // "settings" gives start 5 and end 13.
        val startIndex = summary?.indexOf(clickableText!!) ?: -1
        // When the phrase is absent, the plain text is still set along with the movement method.
        if (startIndex >= 0) {
            val endIndex = startIndex + clickableText!!.length
            // 设置点击事件
            spannable.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 去除下划线，点击后不会显示下划线
            spannable.setSpan(NoUnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The color is read from the current theme on every bind.
            val textColor = ThemeColorUtil.getAttrColor(context, R.attr.couiColorPrimary, 0)
            spannable.setSpan(ForegroundColorSpan(textColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        textView.text = spannable
        // Without this movement method, the ClickableSpan would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {

        /**
         * Returns true only if a matching activity resolves and is started. Any exception,
         * including one from startActivity, gives false.
         */
        private fun Context.tryLaunchSettingsIntent(
            packageManager: PackageManager, action: String
        ): Boolean {
            return try {
                val intent = Intent(action).apply {
                    // Limits resolution to the settings package. The extra passes the key of the
                    // entry to show.
                    setPackage("com.android.settings")
                    // NEW_TASK lets this start an activity from a context that is not an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(
                        ":settings:fragment_args_key",
                        "app_high_refresh_rate"
                    )
                }
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }

        /**
         * The result of the launch attempt is discarded, so a failed launch goes unnoticed by the
         * caller.
         */
        fun createDevSettingsAction(context: Context): () -> Unit = {
            context.tryLaunchSettingsIntent(
                context.packageManager,
                Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
            )
        }
    }
}
