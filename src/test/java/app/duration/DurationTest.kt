/*
 * Checks that a Duration packs its length and a unit flag into one raw Long, and that durations
 * compare by real length whichever unit holds them.
 */
package app.duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DurationTest {

    @Test
    fun rawValueHoldsTheMagnitudeAndTheUnitBit() {
        assertEquals(0L, Duration.ZERO.magnitude)
        assertTrue(Duration.ZERO.isInNanos())
        assertEquals(MAX_MILLIS, Duration.INFINITE.magnitude)
        assertFalse(Duration.INFINITE.isInNanos())
        // Raw value -3 has its low bit set and so reads as milliseconds; its magnitude -2 is what
        // shifting -3 right by one, keeping the sign, gives.
        assertEquals(-2L, Duration(-3L).magnitude)
        assertFalse(Duration(-3L).isInNanos())
        assertEquals(-5L, (-5L).toDuration(DurationUnit.NANOSECONDS).magnitude)
    }

    @Test
    fun durationsOrderByLengthAcrossTheNanosecondLimit() {
        // Listed shortest to longest, so sorting the reversed list must rebuild it; comparisons
        // across the two forms follow length, e.g. -MAX_MILLIS ms sorts before Long.MIN_VALUE ns.
        val ordered = listOf(
            (-MAX_MILLIS).toDuration(DurationUnit.MILLISECONDS),
            Long.MIN_VALUE.toDuration(DurationUnit.NANOSECONDS),
            (-1L).toDuration(DurationUnit.DAYS),
            (-1L).toDuration(DurationUnit.NANOSECONDS),
            Duration.ZERO,
            1L.toDuration(DurationUnit.SECONDS),
            MAX_NANOS.toDuration(DurationUnit.NANOSECONDS),
            (MAX_NANOS + 1).toDuration(DurationUnit.NANOSECONDS),
            Long.MAX_VALUE.toDuration(DurationUnit.NANOSECONDS),
            Duration.INFINITE,
        )
        assertEquals(ordered, ordered.reversed().sorted())
        // Equal lengths held in different units compare as equal.
        assertEquals(0, 1L.toDuration(DurationUnit.SECONDS).compareTo(1000L.toDuration(DurationUnit.MILLISECONDS)))
    }
}
