/*
 * Tests the low-flicker page, whose exclusive modes map to the secure setting
 * display_single_pulse_eyeprotection_switch: 0 classic, 1 bright eyes, 2 full brightness. Which
 * options appear depends on system features declared on the shadow package manager before start().
 * A new choice is written at once and finishes the activity, while re-choosing the stored mode or
 * tapping a hidden or disabled option changes nothing. With the extreme-high-refresh switch on,
 * full brightness is disabled and the footer links to developer options.
 */
package app.talvadex.settings

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.LowFlickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LowFlickerFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * Each test declares its features before start(), so the page is built with them.
     */
    private fun feature(name: String) = shadowOf(app.packageManager).setSystemFeature(name, true)

    private fun start(): Pair<LowFlickerActivity, LowFlickerFragment> {
        val activity = Robolectric.buildActivity(LowFlickerActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<LowFlickerFragment>().single()
    }

    private fun position(fragment: LowFlickerFragment, key: String) =
        (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)

    /**
     * Scrolls first and idles so the RecyclerView lays out and binds the row; only then does a
     * view holder exist for that position.
     */
    private fun row(fragment: LowFlickerFragment, key: String): View {
        fragment.listView.scrollToPosition(position(fragment, key))
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.listView.findViewHolderForAdapterPosition(position(fragment, key))!!.itemView
    }

    /**
     * null until the page writes a mode.
     */
    private fun stored() = Settings.Secure.getString(resolver, "display_single_pulse_eyeprotection_switch")

    private fun mark(fragment: LowFlickerFragment, key: String) = fragment.findPreference<TwoStatePreference>(key)!!

    @Test
    fun choosingAModeStoresItThroughTheProviderAndClosesThePage() {
        feature("oplus.hardware.display.full_brightness_DC")
        // A stored 1 preselects bright eyes; the full-brightness feature makes that option shown.
        Settings.Secure.putString(resolver, "display_single_pulse_eyeprotection_switch", "1")
        val (activity, fragment) = start()
        assertTrue(mark(fragment, "key_bright_eyes_low_flicker").isChecked)
        val header = row(fragment, "key_header")
        assertEquals(app.getString(R.string.preference_eye_protect_single_pulse_title),
            header.findViewById<TextView>(R.id.header_summary)!!.text.toString())
        val animation = header.findViewById<EffectiveAnimationView>(R.id.header_image)!!
        assertEquals(R.raw.bright_eye_phone_light, animation.animationResId)
        assertTrue(animation.isAnimating)

        // Choosing full brightness writes 2 immediately and unchecks the other two modes.
        row(fragment, "key_full_brightness_low_flicker").performClick()

        assertEquals("2", stored())
        assertTrue(mark(fragment, "key_full_brightness_low_flicker").isChecked)
        assertFalse(mark(fragment, "key_bright_eyes_low_flicker").isChecked)
        assertFalse(mark(fragment, "key_classic_low_flicker").isChecked)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reselectingTheStoredModeNeitherWritesNorCloses() {
        // A stored 0 preselects classic; tapping it again leaves the value and keeps the page
        // open.
        Settings.Secure.putString(resolver, "display_single_pulse_eyeprotection_switch", "0")
        val (activity, fragment) = start()
        row(fragment, "key_classic_low_flicker").performClick()
        assertTrue(mark(fragment, "key_classic_low_flicker").isChecked)
        assertEquals("0", stored())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun optionsTheDeviceLacksAreHiddenAndTakeNoClicks() {
        // This feature hides classic, and full brightness is hidden because its own feature is not
        // declared; NO_POSITION means the adapter has no row for the key.
        feature("oplus.hardware.display.no_classic_low_freq_strobe")
        val (activity, fragment) = start()
        assertEquals(RecyclerView.NO_POSITION, position(fragment, "key_classic_low_flicker"))
        assertEquals(RecyclerView.NO_POSITION, position(fragment, "key_full_brightness_low_flicker"))
        assertTrue(mark(fragment, "key_bright_eyes_low_flicker").isVisible)

        // Clicking the hidden preferences directly, without a row, stores nothing and keeps the
        // page open.
        mark(fragment, "key_classic_low_flicker").performClick()
        mark(fragment, "key_full_brightness_low_flicker").performClick()
        assertNull(stored())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun extremeHighRefreshDisablesFullBrightnessAndLinksToDeveloperOptions() {
        feature("oplus.hardware.display.full_brightness_DC")
        feature("oplus.software.performance.app_extreme_high_refresh")
        // With both features and the global switch at 1, full brightness is shown but disabled and
        // ignores a tap.
        Settings.Global.putInt(resolver, "app_extreme_high_refresh_switch", 1)
        val (activity, fragment) = start()
        val fullBrightness: Preference = mark(fragment, "key_full_brightness_low_flicker")
        assertFalse(fullBrightness.isEnabled)
        row(fragment, "key_full_brightness_low_flicker").performClick()
        assertNull(stored())
        assertFalse(activity.isFinishing)

        fragment.listView.scrollToPosition(position(fragment, "preference_eye_protect_footer"))
        shadowOf(Looper.getMainLooper()).idle()
        val footer = row(fragment, "preference_eye_protect_footer").findViewById<TextView>(android.R.id.summary)!!
        // The footer summary must hold exactly one clickable span, and the span's text must be the
        // developer options title.
        val text = footer.text as Spanned
        val link = app.getString(R.string.development_settings_title)
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(link, text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        // Registers a resolver entry for the developer options intent in com.android.settings, so
        // that intent resolves when the span is clicked.
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).setPackage("com.android.settings"),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply {
                    packageName = "com.android.settings"; name = "DevelopmentSettings"
                }
            })
        // Clicking the span starts developer options with that action and package.
        span.onClick(footer)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, started.action)
        assertEquals("com.android.settings", started.`package`)
    }
}
