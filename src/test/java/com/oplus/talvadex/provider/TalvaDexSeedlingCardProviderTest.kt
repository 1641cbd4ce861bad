/*
 * Calls the seedling provider's onSizeChanged through the content resolver, advances the main
 * looper in milliseconds and counts END broadcasts. It checks that size 7 hides the capsule
 * exactly 5000 ms later, and that a further size change cancels the pending hide.
 */
package com.oplus.talvadex.provider

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TalvaDexSeedlingCardProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun sizeSevenHidesTheCapsuleAfterFiveSecondsUnlessTheSizeChangesAgain() {
        resize(7)
        // At 4999 ms the hide has not yet run.
        idle(4999)
        assertEquals(0, ends())
        idle(1)
        assertEquals(1, ends())

        resize(7)
        // Resizing again before the 5 s run out cancels the pending hide.
        resize(2)
        idle(10_000)
        // Still only the first END.
        assertEquals(1, ends())
    }

    private fun resize(size: Int) {
        // The method name, the card id as argument and the size bundle go to the provider at this
        // authority.
        app.contentResolver.call(
            Uri.parse("content://com.oplus.talvadex.seedling"), "onSizeChanged", "card-1",
            Bundle().apply {
                putInt("old_size", 1)
                putInt("new_size", size)
            }
        )
    }

    /**
     * Unlike the reminder tests' shared idle, this one counts milliseconds.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun ends() = shadowOf(app).broadcastIntents.count {
        it.action == SeedlingTool.ACTION_SEEDLING &&
            it.getIntExtra(SeedlingTool.EXTRA_FLAG, -1) == SeedlingIntentFlagEnum.END.ordinal
    }
}
