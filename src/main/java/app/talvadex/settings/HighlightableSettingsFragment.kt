/*
 * Base fragment for settings screens that can scroll to and highlight one preference and that
 * append a shared footer. The highlight key is read from the fragment arguments, falling back to
 * the launching intent's extras. It is handed to a HighlightPreferenceAdapter together with a flag
 * restored from saved state. An observer on the list adapter re-runs the scroll-and-highlight step
 * whenever the list data changes, as well as on resume; it is registered when preferences bind and
 * removed when they unbind. On a configuration change the footer preference, when it is a
 * TalvaDexFooterPreference, recomputes its height.
 */
package app.talvadex.settings

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import app.debuglog.DebugLog
import app.ui.HighlightPreferenceAdapter
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.widget.TalvaDexFooterPreference
import settings.BaseSettingsFragment

abstract class HighlightableSettingsFragment : BaseSettingsFragment() {
    private var highlightController: HighlightPreferenceAdapter? = null
    /**
     * Restored in onCreate from the saved highlighted flag and passed to the adapter when it is
     * created, so onCreate must run before onCreateAdapter for it to take effect.
     */
    private var highlightRequested = false
    private var observedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    private var adapterObserverRegistered = false
    private var footerPreference: Preference? = null

    override fun addPreferencesFromResource(preferencesResId: Int) {
        super.addPreferencesFromResource(preferencesResId)
        // Every resource added through this override gets the footer XML appended after it, but
        // only while the fragment is attached to an activity.
        addFooter(true)
    }

    override fun onResume() {
        super.onResume()
        refreshHighlight()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whether the adapter reports the highlight as finished, under the same key that
        // onCreate reads back.
        highlightController?.apply { outState.putBoolean("android:preference_highlighted", isFinished) }
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        val args = arguments
        var highlightKey = args?.getString(":settings:fragment_args_key")
        val intent = activity?.intent
        // The intent extras are consulted only when the arguments give no key or an empty one.
        if (TextUtils.isEmpty(highlightKey) && intent != null) {
            highlightKey = intent.extras?.getString(":settings:fragment_args_key")
        }
        return HighlightPreferenceAdapter(preferenceScreen, highlightKey, highlightRequested).also {
            highlightController = it
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onBindPreferences() {
        registerAdapterObserver()
    }

    @SuppressLint("RestrictedApi")
    override fun onUnbindPreferences() {
        unregisterAdapterObserver()
    }

    private val adapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshHighlight()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            refreshHighlight()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            refreshHighlight()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            refreshHighlight()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            refreshHighlight()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            refreshHighlight()
        }
    }

    private fun addFooter(isAdd: Boolean) {
        if (!isAdd) {
            return
        }
        if (activity != null) {
            DebugLog.debug(TAG, "addPreferenceFooter " + javaClass.name)
            super.addPreferencesFromResource(R.xml.preference_footer)
        }
    }

    private fun refreshHighlight() {
        // Does nothing while the fragment is not added; otherwise asks the adapter to scroll and
        // highlight within this fragment's view and list.
        if (!isAdded) {
            return
        }
        highlightController?.scrollAndHighlight(view, listView, true)
    }

    private fun registerAdapterObserver() {
        // The flag prevents double registration. Any adapter observed before is released first,
        // then the list's current adapter is observed and a highlight pass runs at once.
        if (!adapterObserverRegistered) {
            observedAdapter?.unregisterAdapterDataObserver(adapterDataObserver)
            val adapter = listView?.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>
            observedAdapter = adapter
            adapter!!.registerAdapterDataObserver(adapterDataObserver)
            adapterObserverRegistered = true
            refreshHighlight()
        }

    }

    private fun unregisterAdapterObserver() {
        if (adapterObserverRegistered) {
            observedAdapter?.let {
                it.unregisterAdapterDataObserver(adapterDataObserver)
                observedAdapter = null
            }
            adapterObserverRegistered = false
        }

    }

    private fun bindFooter() {
        footerPreference = findPreference("oplus_preference_footer")
        if (footerPreference is TalvaDexFooterPreference) {
            (footerPreference as TalvaDexFooterPreference).updateFooterHeight(activity)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        bindFooter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply { highlightRequested = savedInstanceState.getBoolean("android:preference_highlighted") }
    }

    companion object {
        private const val TAG = "TalvaDexSettingsHighlightableFragment"
    }
}
