/*
 * Flag gating Duration's constructor range checks, plus per-thread formatter slots.
 */
package app.duration

import java.text.DecimalFormat

internal val ASSERTIONS_ENABLED: Boolean = false

private val DECIMAL_FORMATTERS: Array<ThreadLocal<DecimalFormat>> = Array(4) { ThreadLocal<DecimalFormat>() }
