/*
 * Turns a count in any unit into a Duration whose raw value is the magnitude shifted left one bit.
 * The low bit is 0 for nanoseconds and 1 for milliseconds.
 */
package app.duration

internal const val MAX_NANOS = 4611686018426999999L

internal const val MAX_MILLIS = 4611686018427387903L

internal const val MILLIS_DENORMALIZATION_GUARD = 4611686018426L

internal fun millisToDuration(millis: Long): Duration = Duration((millis shl 1) + 1)

internal fun nanosToDuration(nanos: Long): Duration = Duration(nanos shl 1)


internal fun longMillisToDuration(millis: kotlin.Long): Duration {
    return millisToDuration(millis)
}


internal fun Long.toDuration(unit: DurationUnit): Duration {
    val maxNsInUnit = convertDuration(MAX_NANOS, DurationUnit.NANOSECONDS, unit)
    // Counts whose nanosecond form fits stay exact: 5 SECONDS passes the 4611686018-second limit
    // and becomes 5_000_000_000 ns.
    if (this in -maxNsInUnit..maxNsInUnit) {
        return nanosToDuration(convertDuration(this, unit, DurationUnit.NANOSECONDS))
    } else {
        val rawMillis = convertDurationUnit(this, unit, DurationUnit.MILLISECONDS)
        // Larger counts are clamped to ±MAX_MILLIS, the INFINITE magnitude.
        return millisToDuration(rawMillis.coerceIn(-MAX_MILLIS, MAX_MILLIS))
    }
}
