package host

import app.talvadex.settings.HighlightableSettingsFragment

/**
 * Implemented by the activities that host a settings page. A hosted page captures its activity as
 * this host when it is created and hands itself over from onStart, so the activity keeps the live
 * page instance.
 */
interface EyeProtectFragmentHost {
    fun onFragmentAttached(fragment: HighlightableSettingsFragment?)
}
