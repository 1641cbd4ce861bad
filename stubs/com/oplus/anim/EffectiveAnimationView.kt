// Stand-in for com.oplus.anim.EffectiveAnimationView, the vendor animation library's Lottie-style
// image view. Callers: AiTalvaDexPreference, HeaderPreference, SmartHeaderPreference,
// SmartAlertDialogView, RMRhythmHealthPreference, and RhythmHealthAnimationView (a subclass that
// overrides onMeasure); inflated from XML. Callers use isAnimating, cancelAnimation() and
// playAnimation().
// It records which animation resource it was given and whether it is playing, and shows the
// animation's first solid layer as a still colour (no frames are rendered).
package com.oplus.anim

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import org.json.JSONObject

open class EffectiveAnimationView : AppCompatImageView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /** The raw resource last passed to [setAnimation]; 0 while none has been set. */
    var animationResId: Int = 0
        private set

    /** True between [playAnimation] and [cancelAnimation]. */
    var isAnimating: Boolean = false
        private set

    /** Selects the animation (a raw resource) to play; does not start or stop playback. */
    fun setAnimation(rawRes: Int) {
        animationResId = rawRes
        if (rawRes == 0) return
        val json = resources.openRawResource(rawRes).bufferedReader().use { it.readText() }
        JSONObject(json).optJSONArray("layers")?.optJSONObject(0)?.optString("sc")
            ?.takeIf { it.isNotEmpty() }
            ?.let { setImageDrawable(ColorDrawable(Color.parseColor(it))) }
    }

    /** Stops playback. */
    fun cancelAnimation() {
        isAnimating = false
    }

    /** Starts playback of the selected animation. */
    fun playAnimation() {
        isAnimating = true
    }
}
