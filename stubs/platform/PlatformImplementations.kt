// Stand-in for kotlin-stdlib's internal PlatformImplementations base (its JDK-7 variant is copied by
// the app as compat.suppression.SuppressionCompat, which extends this class, overrides
// addSuppressed(cause, exception) and calls super.addSuppressed on old releases). The stdlib class
// is internal to kotlin-stdlib, so this one lives in its own package.
// addSuppressed(cause, exception) adds [exception] as suppressed to [cause] through
// Throwable.addSuppressed, looked up reflectively: where the runtime has no such method, nothing
// happens. An exception thrown by addSuppressed itself (e.g. self-suppression) reaches the caller as is.
package platform

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

open class PlatformImplementations {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val method = ADD_SUPPRESSED ?: return
        try {
            method.invoke(cause, exception)
        } catch (e: InvocationTargetException) {
            throw e.targetException ?: e
        }
    }

    private companion object {
        /** Throwable.addSuppressed(Throwable), or null where the runtime lacks it. */
        val ADD_SUPPRESSED: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.contentEquals(arrayOf(Throwable::class.java))
        }
    }
}
