/*
 * Scrolls a preference list to the item with a given key and, after a delay, plays a one-shot
 * highlight on it. scrollAndHighlight finds the position, scrolls near it and posts a callback
 * that records highlightedPosition and rebinds that item. onBindViewHolder then calls
 * bindHighlight, which starts the highlight on that position and resets recycled views tagged as
 * highlighted. COUI custom list layouts get an animated card color driven by highlightCurve; other
 * views get a frame-by-frame fade drawable over their background. highlightStarted lets the
 * highlight start at most once per adapter.
 */
package app.ui

import android.animation.ArgbEvaluator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.coui.appcompat.preference.COUICustomListSelectedLinearLayout
import com.oplus.talvadex.OplusTalvaDexApp
import com.oplus.talvadex.R
import app.debuglog.DebugLog
import theme.ThemeColorUtil
import darkmode.DarkModeHelper
import kotlin.math.max
import kotlin.math.min

/**
 * [HighlightPreferenceAdapter] scrolls to the preference with [preferenceKey] and highlights it.
 *
 */
@SuppressLint("RestrictedApi")
class HighlightPreferenceAdapter(
        preferenceGroup: PreferenceGroup,
        val preferenceKey: String?,
        var highlightFinished: Boolean) : PreferenceGroupAdapter(preferenceGroup) {

    /**
     * Builds the fade for views that aren't COUI list layouts: a 250 ms frame with the full mask,
     * then 30 fading frames, then a 400 ms closing frame of the plain background, or a transparent
     * one when there is no background.
     */
    private companion object HighlightAnimations {
        private fun buildFadeAnimation(highlightColor: Int, background: Drawable?): AnimationDrawable {
            val frame = AnimationDrawable()

            val mask = ColorDrawable(highlightColor)
            frame.addFrame(
                LayerDrawable(arrayOf(background, mask)),
                250
            )

            val time = 480
            val delta = 16
            // 480 / 16 gives 30 frames of 16 ms each, so the fade lasts 480 ms.
            val count = time / delta
            var i = 0
            while (i < count) {
                // i = 0 gives alpha 255 and i = 29 gives 255 / 30 = 8, so the loop never reaches
                // 0; the closing frame is what removes the mask.
                // Each frame gets its own mask, so every frame keeps its own alpha.
                val fadingMask = ColorDrawable(highlightColor)
                fadingMask.alpha = (255.0 * (count - i - 0.0) / count).toInt()
                if (background != null) {
                    frame.addFrame(LayerDrawable(arrayOf(background, fadingMask)), delta)
                } else {
                    frame.addFrame(fadingMask, delta)
                    if (i == count - 1) {
                        frame.addFrame(ColorDrawable(Color.TRANSPARENT), 400)
                    }
                }
                i++
            }
            if (background != null) {
                frame.addFrame(background, 400)
            }
            // One-shot makes the drawable stop on its closing frame instead of looping.
            frame.isOneShot = true
            return frame
        }
    }

    /**
     * Maps animation time to color progress over the 1200 ms run. It rises to 1 by 1/12 of the run
     * (100 ms), holds until 350 ms, falls linearly to 0 by 800 ms and stays at 0 after that. For
     * example, 0.5 gives (0.6666666 - 0.5) / 0.375, about 0.44.
     */
    private fun highlightCurve(input: Float): Float {
        if (input < 0f) {
            return 0f
        }
        if (input < 0.083333336f / 1.0f) {
            return input / (0.083333336f / 1.0f)
        }
        if (input < 0.29166666f / 1.0f) {
            return 1.0f
        }
        return if (input < 0.6666666f / 1.0f) {
            (0.6666666f / 1.0f - input) / (0.375f / 1.0f)
        } else 0.0f
    }

    /**
     * The update listener blends from the card background color toward the pressed color by the
     * curve's value, so the card fades in and then back out.
     */
    private fun createHighlightAnimator(view: COUICardListSelectedItemLayout): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1.0f)
        animator.duration = 1200
        animator.interpolator = TimeInterpolator {
            highlightCurve(it)
        }
        val defaultColor =
                ThemeColorUtil.getAttrColor(view.context, R.attr.couiColorCardBackground)
        val highLightColor =
                ThemeColorUtil.getAttrColor(view.context, R.attr.couiColorCardPressed)
        val mArgb = ArgbEvaluator()
        animator.addUpdateListener {
            animateHighLight(animator, view, defaultColor, highLightColor, mArgb, it)
        }
        return animator
    }

    private fun animateHighLight(
            animator: ValueAnimator,
            view: COUICardListSelectedItemLayout,
            defaultColor: Int,
            highLightColor: Int,
            mArgb: ArgbEvaluator,
            it: ValueAnimator
    ) {
        if (!animator.isRunning) {
            return
        }
        // animatedFraction is the interpolated value, so it follows highlightCurve rather than
        // elapsed time.
        val fraction = animator.animatedFraction
        if (fraction <= 0) {
            view.setCardColor(defaultColor)
        }
        if (fraction >= 1.0f) {
            view.setCardColor(highLightColor)
        }
        // The blended color is set last on every update, so the card ends up with it even at the
        // endpoints.
        val newColor: Any = mArgb.evaluate(fraction, defaultColor, highLightColor)
        if (newColor is Number) {
            view.setCardColor(newColor.toInt())
        }
    }

    private val context: Context = OplusTalvaDexApp.getContext()
    var keyPosition: Int = 0
    var highlightStarted: Boolean = false
    var highlightedPosition: Int = RecyclerView.NO_POSITION

    /**
     * Resource id of the theme's selectableItemBackground; stopHighlight restores it in place of
     * the fade drawable.
     */
    private val defaultBackgroundRes = TypedValue()
        .apply { context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true) }
        .resourceId
    /**
     * In dark mode the mask color comes from resources; otherwise a fixed opaque color is used.
     */
    private val highlightColor = if (DarkModeHelper.isDarkMode(context)) {
        context.resources.getColor(R.color.eye_protect_highlight_mask_color, null)
    } else {
        0xffe4e4e4.toInt()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        bindHighlight(holder, position)
    }

    /**
     * Aims two items beyond the target in the scroll direction so it doesn't end up at the edge.
     * Position 10 with the first visible item at 15 gives 8; with the last visible at 6 it gives
     * 12, clamped to the list. If both are NO_POSITION, it scrolls up. Layout managers that aren't
     * linear get the position unchanged.
     */
    private fun findScrollPosition(rv: RecyclerView, position: Int): Int {
        val layoutManager = rv.layoutManager
        if (layoutManager !is LinearLayoutManager) {
            return position
        }
        val firstVisible: Int = layoutManager.findFirstVisibleItemPosition()
        val lastVisible: Int = layoutManager.findLastVisibleItemPosition()

        val scrollUp: Int = max(position - 2, 0)
        val scrollDown: Int = min(position + 2, itemCount - 1)

        if (firstVisible == RecyclerView.NO_POSITION && lastVisible == RecyclerView.NO_POSITION) {
            return scrollUp
        }

        if (firstVisible > position) {
            return scrollUp //scroll up
        }
        if (lastVisible < position) {
            return scrollDown // scroll down
        }
        return position //already in the view port
    }

    private fun startHighlight(view: View) {
        // The tag is set even when the animation won't start, so bindHighlight can reset this view
        // once it is reused for another position.
        view.setTag(R.id.preference_highlighted, true)
        // Only the first bind of the highlighted position animates; later rebinds of it only tag
        // the view.
        if (highlightStarted) {
            return
        }
        highlightStarted = true
        if (view is COUICustomListSelectedLinearLayout) {
            createHighlightAnimator(view).start()
        } else {
            val background: Drawable? = view.background
            val drawable = buildFadeAnimation(
                highlightColor, background)
            view.setBackgroundDrawable(drawable)
            drawable.start()
        }

        DebugLog.debug("HighlightableAdapter", "AddHighlight: starting fade in animation")
    }

    private fun stopHighlight(view: View) {
        if (view is COUICustomListSelectedLinearLayout) {
            view.endHighlight()
        } else {
            // Replacing the background drops any running fade drawable. The tag isn't cleared, so
            // the view is reset again on each later bind at another position.
            view.setBackgroundResource(defaultBackgroundRes)
        }

        DebugLog.debug("HighlightableAdapter", "Starting fade out animation")
    }

    /**
     * With convention set, it scrolls through findScrollPosition. Otherwise it scrolls to two
     * items above the target, or one above at position 1, so key position 5 scrolls to 3.
     * Categories are only scrolled to and never highlighted. Nothing happens when the highlight is
     * finished, when there is no RecyclerView, when the key is empty or when the key isn't in the
     * adapter.
     */
    fun scrollAndHighlight(viewCallback: View?, rv: RecyclerView?, convention: Boolean) {
        if (highlightFinished || rv == null || TextUtils.isEmpty(preferenceKey)) {
            return
        }
        keyPosition = getPreferenceAdapterPosition(preferenceKey!!)
        if (keyPosition < 0) return
        val p = getItem(keyPosition)
        val scrollPosition = findScrollPosition(rv, keyPosition)
        if (p is PreferenceCategory) {
            // defense code
            if (convention) {
                rv.scrollToPosition(
                    scrollPosition
                )
            } else if (keyPosition > 0) {
                rv.scrollToPosition(keyPosition - 1)
            }
            return
        }
        if (convention) {
            rv.scrollToPosition(scrollPosition)
        } else {
            if (keyPosition > 1) {
                rv.scrollToPosition(keyPosition - 2)
            } else {
                rv.scrollToPosition(keyPosition - 1)
            }
        }

        // After 600 ms the item is rebound with highlightedPosition set, which starts the
        // highlight through bindHighlight. A second callback posted before the first runs finds
        // both fields set and does nothing. With no viewCallback, nothing is highlighted.
        viewCallback?.postDelayed({
            if (!highlightFinished || highlightedPosition == RecyclerView.NO_POSITION) {
                highlightFinished = true
                highlightedPosition = keyPosition
                notifyItemChanged(highlightedPosition)
            }
        }, 600)
    }

    val isFinished: Boolean
        get() = highlightFinished

    /**
     * Highlight the specific position view item.
     *
     * @param holder Current preference ViewHolder.
     * @param position Current preference position.
     */
    private fun bindHighlight(holder: PreferenceViewHolder, position: Int) {
        val view = holder.itemView
        if (position == highlightedPosition) {
            startHighlight(view)
        } else if (view.getTag(R.id.preference_highlighted) == true) {
            stopHighlight(view)
        }
    }
}
