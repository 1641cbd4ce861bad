/*
 * Hosts a seek bar and a revert text view whose behaviour is handed to a PaperTextureController.
 * Each bind detaches the previous controller, builds a new one on the freshly bound views and
 * attaches it. recycleTexture and applyTexture detach and reattach that same controller, and both
 * do nothing before the first bind.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.seekbar.COUISeekBar
import com.coui.appcompat.textview.COUITextView
import com.oplus.talvadex.R
import calnono.PaperTextureController
import androidx.preference.PreferenceViewHolder

class PaperTexturePreference @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var textureHelper: PaperTextureController?

    init {
        setLayoutResource(R.layout.eye_protect_paper_texture_layout)
        textureHelper = null
    }

    fun recycleTexture() {
        textureHelper?.detach()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        textureHelper?.detach()
        textureHelper = null
        val seekbar = holder.findViewById(R.id.seekbar) as COUISeekBar
        val textView = holder.findViewById(R.id.revert_text_view) as COUITextView
        textureHelper = PaperTextureController(context, seekbar, textView)
        textureHelper?.attach()
    }

    fun applyTexture() {
        textureHelper?.attach()
    }
}
