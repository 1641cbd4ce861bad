/*
 * Decides from the running SDK level, read once through reflection, whether to call
 * Throwable.addSuppressed directly or defer to the base implementation.
 */
package compat.suppression

import android.os.Build
import platform.PlatformImplementations

/**
 * Routes addSuppressed() to Throwable.addSuppressed on API 19 and higher, and to the superclass on
 * older releases.
 */
open class SuppressionCompat : PlatformImplementations() {
    private object SdkIntHolder {
        /**
         * Null when the reflective read fails or yields a value of zero or less. The object is
         * initialised on first use, so the read happens only once.
         */
        val sdkInt: Int? = readSdkInt()?.takeIf { it > 0 }

        private fun readSdkInt(): Int? {
            return try {
                val buildVersionClass = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = buildVersionClass.getField("SDK_INT")
                sdkIntField.get(null) as? Int
            } catch (_: Throwable) {
                null
            }
        }
    }

    private fun isAtLeast(apiLevel: Int): Boolean {
        val sdkInt = SdkIntHolder.sdkInt
        // An unknown level counts as new enough, so the direct call is chosen.
        return sdkInt == null || sdkInt >= apiLevel
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
