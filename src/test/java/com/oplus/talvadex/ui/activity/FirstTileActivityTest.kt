/*
 * Starts FirstTileActivity through the intent action the tile uses and drives its choice dialog.
 * The first list item opens ProtectEyesActivity and the second turns protection on; both write 0
 * to the guide flag and finish the activity. The negative button, or a screen-off broadcast sent
 * while the permission is granted, finishes it without writing the guide flag or turning
 * protection on.
 */
package com.oplus.talvadex.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.oplus.talvadex.R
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstTileActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /** Started the way the tile starts it: by the com.oplus.talvadex.settings action. */
    private fun start(): ActivityController<FirstTileActivity> {
        val intent = Intent("com.oplus.talvadex.settings").setPackage(app.packageName)
        // The component is resolved from the manifest, so the assertion checks that the action
        // routes to this activity.
        intent.component = intent.resolveActivity(app.packageManager)
        assertEquals(FirstTileActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(FirstTileActivity::class.java, intent).setup()
        // Idling runs any work posted during setup before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Reads the most recent dialog, so it must be called after start.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun choose(position: Int) {
        val list = dialog().listView
        // performItemClick passes the child view, its position and its id, as a user tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun guideFlag() = Settings.System.getInt(resolver, "shortcuts_panel_show_guide_dialog", -1)

    @Test
    fun showsTheChoiceDialogAndTheFirstChoiceOpensTheMainPage() {
        val activity = start().get()
        val dialog = dialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.listView.isShown)
        val choices = app.resources.getStringArray(R.array.protect_eyes_dialog_array)
        // The first two rows show the first two strings of the resource array, in order.
        assertEquals(choices[0], (dialog.listView.getChildAt(0) as TextView).text)
        assertEquals(choices[1], (dialog.listView.getChildAt(1) as TextView).text)

        choose(0)

        assertEquals(ProtectEyesActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(0, guideFlag())
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSecondChoiceTurnsProtectionOn() {
        val activity = start().get()

        choose(1)

        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", 0))
        assertEquals(0, guideFlag())
        // Turning protection on starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelOrScreenOffEndsTheActivityWithoutChanges() {
        val cancelled = start().get()
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled.isFinishing)

        val screenOff = start().get()
        // The receiver takes SCREEN_OFF only from a sender holding this permission (the system).
        shadowOf(app).grantPermissions("oplus.permission.OPLUS_COMPONENT_SAFE")
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screenOff.isFinishing)

        // -1 shows that neither path wrote the guide flag. The enable check uses default 0, so it
        // confirms protection was not turned on.
        assertEquals(-1, guideFlag())
        assertEquals(0, Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", 0))
    }
}
