/*
 * Tests the time ranges the alarms and receivers decide by: start is inclusive, end is exclusive,
 * and a range whose start equals its end is never active.
 */
package com.oplus.talvadex.manager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The fixed-time range rules the alarms and receivers decide by. */
class TimeRangeTest {

    private fun range(sh: Int, sm: Int, eh: Int, em: Int) =
        TalvaDexController.TimeRange().apply { setTimes(sh, sm, eh, em) }

    @Test
    fun startIsInsideEndIsOutsideAlsoAcrossMidnight() {
        // 7:30 is in the range, while 18:00 is already out.
        val day = range(7, 30, 18, 0)
        assertEquals(listOf(false, true, true, false),
            listOf(7 to 29, 7 to 30, 17 to 59, 18 to 0).map { day.isInRange(it.first, it.second) })
        // Start after end wraps past midnight, so 0:00 and 6:59 are in the range.
        val night = range(22, 0, 7, 0)
        assertEquals(listOf(false, true, true, true, false),
            listOf(21 to 59, 22 to 0, 0 to 0, 6 to 59, 7 to 0).map { night.isInRange(it.first, it.second) })
    }

    @Test
    fun unsetOrEmptyRangeIsNeverActive() {
        val unset = TalvaDexController.TimeRange()
        assertFalse(unset.isValid() || unset.isInRange(0, 0))
        val empty = range(22, 0, 22, 0)
        // Equal start and end are invalid, even at the start minute itself.
        assertFalse(empty.isValid() || empty.isInRange(22, 0) || empty.isInRange(10, 0))
    }
}
