package app.duration

import java.util.concurrent.TimeUnit

/**
 * The units a Duration can be read or built in, each backed by the matching TimeUnit, which does
 * the conversions (targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)).
 */
enum class DurationUnit(val timeUnit: TimeUnit) {
    NANOSECONDS(TimeUnit.NANOSECONDS),
    MICROSECONDS(TimeUnit.MICROSECONDS),
    MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS),
    MINUTES(TimeUnit.MINUTES),
    HOURS(TimeUnit.HOURS),
    DAYS(TimeUnit.DAYS)
}
