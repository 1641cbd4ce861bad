package app.duration

import kotlin.math.sign

/**
 * The raw value is the magnitude shifted left one bit plus a unit bit, e.g. 5 ns is raw 10.
 */
@JvmInline
value class Duration internal constructor(private val value: kotlin.Long) :
    Comparable<Duration> {

    /**
     * Runs only when ASSERTIONS_ENABLED; millisecond magnitudes inside the guard belong in
     * nanoseconds and are rejected.
     */
    init {
        if (ASSERTIONS_ENABLED) {
            if (isInNanos()) {
                if (magnitude !in -MAX_NANOS..MAX_NANOS) {
                    throw AssertionError("$magnitude ns is out of nanoseconds range")
                }
            } else {
                if (magnitude !in -MAX_MILLIS..MAX_MILLIS) {
                    throw AssertionError("$magnitude ms is out of milliseconds range")
                }
                if (magnitude in -MILLIS_DENORMALIZATION_GUARD..MILLIS_DENORMALIZATION_GUARD) {
                    throw AssertionError("$magnitude ms is denormalized")
                }
            }
        }
    }

    /**
     * Arithmetic shift keeps the sign: raw -3 gives magnitude -2.
     */
    val magnitude: kotlin.Long get() = value shr 1

    // The lowest bit of the raw value marks the unit: 0 for nanoseconds, 1 for milliseconds.
    fun isInNanos(): kotlin.Boolean = (value.toInt() and 1) == 0

    // Raw values only order alike within one unit; a millisecond duration lies beyond every
    // nanosecond one on its side of zero.
    public override fun compareTo(other: Duration): Int =
        if (isInNanos() == other.isInNanos()) compareValues(this.value, other.value)
        else if (isInNanos()) -(other.magnitude.sign) else magnitude.sign


    companion object {
        public val ZERO: Duration = Duration(0L)

        // Its raw value is Long.MAX_VALUE, since MAX_MILLIS shl 1 plus 1 is 2^63 - 1.
        public val INFINITE: Duration = longMillisToDuration(MAX_MILLIS)

        private val NEG_INFINITE: Duration = longMillisToDuration(-MAX_MILLIS)
    }
}
