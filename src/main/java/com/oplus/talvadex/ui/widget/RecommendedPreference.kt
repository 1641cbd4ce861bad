/*
 * Turns a list of Entity objects into recommended-preference items whose clicks start each
 * entity's Intent, and keeps the list inside the row from taking focus.
 */
package com.oplus.talvadex.ui.widget

import androidx.preference.PreferenceViewHolder
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.preference.COUIRecommendedPreference
import com.coui.appcompat.preference.COUIRecommendedPreference.Item
import com.oplus.talvadex.R
import app.debuglog.DebugLog

class RecommendedPreference @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.couiRecommendedPreferenceStyle,
    defStyleRes: Int = 0
) : COUIRecommendedPreference(context, attrs, defStyleAttr, defStyleRes) {

    fun setEntities(entities: List<Entity>?) {
        val items = mutableListOf<Item>()
        // A null or empty list still reaches setItems with no items, which replaces whatever was
        // shown before.
        if (entities.isNullOrEmpty().not()) {
            entities?.forEach {
                items.add(Item(it.title) { _ ->
                    if (!it.isSkipped) {
                        context.startActivitySafely(it.intent)
                    }
                },
                )
            }
        }
        setItems(items)
    }

    /**
     * Returns true only when startActivity returns without throwing; a null context or null intent
     * returns false, and only ActivityNotFoundException is caught and logged.
     */
    fun Context?.startActivitySafely(intent: Intent?): Boolean = try {
        if (this != null && intent != null) {
            this.startActivity(intent)
            true
        } else {
            false
        }
    } catch (e: ActivityNotFoundException) {
        DebugLog.error(TAG, "startActivitySafely error $intent $e")
        false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val childView = holder.itemView
        // Applies only when the row view itself is a RecyclerView; other layouts keep their focus
        // settings.
        if (childView is RecyclerView) {
            // 使列表不可获得焦点
            childView.isFocusable = false
            childView.isFocusableInTouchMode = false
        }
    }

    class Entity @JvmOverloads constructor(
        val title: String,
        val intent: Intent,
        val badge: Int? = null,
        val subtitle: String? = null,
        val description: String? = null,
        val params: Map<String, String>? = null,
    ) {
        val isSkipped: Boolean get() = false
    }

    companion object {
        private const val TAG = "RecommendedPreference"
    }
}
