// Stand-in for w8.a_2, the shrunk name of kotlin-stdlib's internal "platform implementations" base
// (its JDK-7 variant is copied by the app as compat.suppression.SuppressionCompat, which extends this
// class, overrides a(cause, exception) and calls super.a on old releases).
// a(cause, exception) adds [exception] as suppressed to [cause] through Throwable.addSuppressed,
// looked up reflectively: where the runtime has no such method, nothing happens. An exception thrown
// by addSuppressed itself (e.g. self-suppression) reaches the caller as is.
package w8

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

open class a_2 {

    open fun a(cause: Throwable, exception: Throwable) {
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
