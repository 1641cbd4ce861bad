package settings

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat

/**
 * Base of every settings page. Pages load their preferences themselves (in onCreatePreferences or,
 * like TalvaDexFragment, in onCreateView), so the inherited hook is an empty default here. Each
 * page names itself through getTitle, and the base shows that name as the title of the hosting
 * activity once the page's view exists.
 */
abstract class BaseSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Empty so that pages which inflate elsewhere need not override it, and pages that do override
     * it may call super.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    /**
     * The page title; read only after the fragment is attached, so resources are available.
     */
    abstract fun getTitle(): String

    /**
     * The title is set on every view creation, so a page re-shown after a configuration change or
     * a fragment replace names the activity again. Activity.setTitle also reaches an AppCompat
     * action bar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.title = getTitle()
    }
}
