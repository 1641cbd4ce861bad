/*
 * Holds two mutable process-wide values, scale and state, with initial defaults.
 */
package talvadex

object ProtectConfig {
    var scale: Float = 0.688748f
    var state: String = "-1"
}
