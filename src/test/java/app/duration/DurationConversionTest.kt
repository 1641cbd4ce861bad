/*
 * Checks how toDuration picks a unit. Lengths up to MAX_NANOS nanoseconds stay in nanoseconds,
 * longer ones switch to milliseconds, and lengths too large for either clamp to the infinite
 * durations.
 */
package app.duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DurationConversionTest {

    @Test
    fun toDurationKeepsNanosecondsUpToTheLimitAndMillisecondsBeyond() {
        // Ten seconds fits easily, so it is stored as 10 × 1,000,000,000 = 10,000,000,000
        // nanoseconds.
        val seconds = 10L.toDuration(DurationUnit.SECONDS)
        assertTrue(seconds.isInNanos())
        assertEquals(10_000_000_000L, seconds.magnitude)

        val limit = MAX_NANOS.toDuration(DurationUnit.NANOSECONDS)
        assertTrue(limit.isInNanos())
        assertEquals(MAX_NANOS, limit.magnitude)
        val pastLimit = (MAX_NANOS + 1).toDuration(DurationUnit.NANOSECONDS)
        assertFalse(pastLimit.isInNanos())
        // One nanosecond past the limit is stored in milliseconds: the expected magnitude is
        // MAX_NANOS + 1 divided by 1,000,000, with the fraction dropped.
        assertEquals(4_611_686_018_427L, pastLimit.magnitude)

        // The limit expressed in milliseconds is the last value kept in nanoseconds.
        val lastInNanos = MILLIS_DENORMALIZATION_GUARD.toDuration(DurationUnit.MILLISECONDS)
        assertTrue(lastInNanos.isInNanos())
        assertEquals(MILLIS_DENORMALIZATION_GUARD * 1_000_000, lastInNanos.magnitude)
        // The negative side mirrors the positive one: one millisecond beyond the guard keeps its
        // millisecond count as magnitude.
        val millis = (-MILLIS_DENORMALIZATION_GUARD - 1).toDuration(DurationUnit.MILLISECONDS)
        assertFalse(millis.isInNanos())
        assertEquals(-MILLIS_DENORMALIZATION_GUARD - 1, millis.magnitude)
    }

    @Test
    fun toDurationClampsHugeValuesToTheInfiniteDurations() {
        assertEquals(Duration.INFINITE, Long.MAX_VALUE.toDuration(DurationUnit.DAYS))
        // Long.MIN_VALUE hours clamps to the negative counterpart of INFINITE, held in
        // milliseconds with magnitude -MAX_MILLIS.
        val negative = Long.MIN_VALUE.toDuration(DurationUnit.HOURS)
        assertFalse(negative.isInNanos())
        assertEquals(-MAX_MILLIS, negative.magnitude)
    }
}
