package com.oplus.talvadex.ui.activity

import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GAOpenTalvaDexActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Starts the activity the assistant's action resolves to, as sent by [referrer]. */
    private fun startFrom(referrer: String): GAOpenTalvaDexActivity {
        val intent = Intent("com.oplus.talvadex.action.gaOpenTalvaDex").setPackage(app.packageName)
        intent.component = intent.resolveActivity(app.packageManager)
        assertEquals(GAOpenTalvaDexActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(GAOpenTalvaDexActivity::class.java, intent)
        // The platform hands the caller's package to Activity.attach as mReferrer.
        ReflectionHelpers.setField(controller.get(), "mReferrer", referrer)
        return controller.setup().get()
    }

    private fun enabled() = Settings.System.getInt(app.contentResolver, "oplus_customize_eye_protect_enable", 0)

    @Test
    fun turnsProtectionOnOnlyForATrustedReferrerAndAlwaysFinishes() {
        // A known assistant package counts only with its signature hash; it is not installed here.
        assertTrue(startFrom("com.heytap.speechassist").isFinishing)
        assertEquals(0, enabled())

        assertTrue(startFrom("com.oppo.quicksearchbox").isFinishing)
        assertEquals(1, enabled())
    }
}
