/*
 * Checks that the activity reached through this app's eye-protection action either shows the main
 * settings fragment or finishes at once, depending on the package recorded as its referrer.
 * startFrom resolves the action within the app's own package and asserts that it lands on
 * GAProtectEyeActivity. It then writes the referrer into the activity before setup runs. Finally
 * it drains the main looper, so that work posted during creation has run before the test inspects
 * the activity.
 */
package com.oplus.talvadex.ui.activity

import android.content.Intent
import android.os.Looper
import app.talvadex.settings.TalvaDexFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GAProtectEyeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the activity the assistant's action resolves to, as sent by [referrer]. */
    private fun startFrom(referrer: String): GAProtectEyeActivity {
        val intent = Intent("com.oplus.talvadex.action.gaTalvaDex").setPackage(app.packageName)
        intent.component = intent.resolveActivity(app.packageManager)
        assertEquals(GAProtectEyeActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(GAProtectEyeActivity::class.java, intent)
        // The platform hands the caller's package to Activity.attach as mReferrer.
        ReflectionHelpers.setField(controller.get(), "mReferrer", referrer)
        controller.setup()
        // Without this idle, a fragment commit posted during onCreate might not have run yet, and
        // fragments.single() below would find no fragment.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    @Test
    fun showsTheMainPageForATrustedReferrerAndFinishesOtherwise() {
        assertTrue(startFrom("com.heytap.speechassist").isFinishing)

        val shown = startFrom("com.oppo.quicksearchbox")
        assertFalse(shown.isFinishing)
        assertTrue(shown.supportFragmentManager.fragments.single() is TalvaDexFragment)
    }
}
