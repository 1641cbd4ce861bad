/*
 * Both functions delegate to the target unit's TimeUnit.convert, which truncates toward zero and
 * saturates at Long bounds.
 */
package app.duration

internal fun convertDurationUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)

internal fun convertDuration(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.timeUnit.convert(value, sourceUnit.timeUnit)
