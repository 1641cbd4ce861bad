/*
 * Starts one app activity under Robolectric. System properties choose the activity by name or by
 * intent action, and extra.* properties become string extras. The activity is set up and the main
 * looper is drained. Then each visible preference row is printed depth-first, and either the
 * showing dialog or the activity window is drawn into a PNG under target/screens. Native graphics
 * mode is what makes the drawn bitmap hold real pixels.
 */
package com.oplus.talvadex

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start, with Robolectric as its host (not a test; left out of the normal test run):
 *
 *     mvn -B -ntp test -Dtest=AppStarter [-Dactivity=LowFlickerActivity] [-Daction=...] [-Dextra.NAME=value]
 *
 * Robolectric creates OplusTalvaDexApp as the manifest names it; the activity that the action
 * (default com.oplus.talvadex.action.enter) resolves to, or the named one, is started and resumed.
 * It prints each visible preference row and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStarter {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // A blank property counts as absent.
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() }
        val action = System.getProperty("action")?.takeIf { it.isNotBlank() }
            ?: if (name == null) "com.oplus.talvadex.action.enter" else null
        val intent = Intent(action).setPackage(app.packageName)
        // Every extra.NAME property becomes a string extra NAME, whatever its value looks like.
        System.getProperties().stringPropertyNames().filter { it.startsWith("extra.") }
            .forEach { intent.putExtra(it.removePrefix("extra."), System.getProperty(it)) }
        intent.component = if (name != null) {
            // A name containing a dot is taken as a full class name. Otherwise it is looked up in
            // the ui.activity package, so LowFlickerActivity becomes
            // com.oplus.talvadex.ui.activity.LowFlickerActivity.
            ComponentName(app, if ('.' in name) name else "com.oplus.talvadex.ui.activity.$name")
        } else {
            // Resolved through the package manager; if nothing matches, the run fails naming the
            // action.
            intent.resolveActivity(app.packageManager)
                ?: error("no activity for $action")
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible in one call.
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Runs work posted during setup before anything is read or drawn.
        shadowOf(Looper.getMainLooper()).idle()
        println("Application: ${app.javaClass.name}")
        println("Activity: ${type.name} (action $action, finishing=${activity.isFinishing})")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<PreferenceFragmentCompat>()
            ?.forEach { fragment -> fragment.preferenceScreen?.let { printRows(it, "") } }
        // Only the latest dialog is checked, and only if it is still showing.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        dialog?.let { println("Dialog showing: ${it.javaClass.name}") }
        // A showing dialog is drawn in place of the activity window.
        val root = (dialog?.window ?: activity.window).decorView
        // The path is relative to the working directory and named after the activity's simple
        // class name.
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { snapshot(root).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printRows(group: PreferenceGroup, indent: String) {
        for (i in 0 until group.preferenceCount) {
            val pref: Preference = group.getPreference(i)
            // Skipping a hidden group also skips all of its children.
            if (!pref.isVisible) continue
            val checked = (pref as? TwoStatePreference)?.let { " checked=${it.isChecked}" } ?: ""
            println("$indent- ${pref.key} | ${pref.title} | ${pref.summary ?: ""} |$checked enabled=${pref.isEnabled}")
            // Nested groups are printed two spaces deeper.
            if (pref is PreferenceGroup) printRows(pref, "$indent  ")
        }
    }

    private fun snapshot(view: View): Bitmap {
        // createBitmap rejects a zero size, so an unlaid-out view still gets a 1x1 bitmap.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }
}
