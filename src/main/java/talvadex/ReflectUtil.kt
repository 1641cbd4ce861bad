package talvadex

import app.debuglog.DebugLog
import java.lang.reflect.Method

/**
 * Reflective calls that never throw: a null target, a missing class or method, an inaccessible
 * method, wrong arguments or an exception inside the method all give null. A null or empty
 * parameter-type array means a method without parameters.
 */
object ReflectUtil {
    private const val TAG = "ReflectUtil"

    fun invokeStaticMethodSafely(
        className: String,
        methodName: String,
        paramTypes: Array<Class<*>?>,
        args: Array<Any?>
    ): Any? {
        return try {
            val clazz = Class.forName(className)
            val method = findMethod(clazz, methodName, paramTypes) ?: return null
            method.invoke(null, *args)
        } catch (e: Exception) {
            DebugLog.error(TAG, "invokeStaticMethodSafely $className.$methodName: $e")
            null
        } catch (e: LinkageError) {
            DebugLog.error(TAG, "invokeStaticMethodSafely $className.$methodName: $e")
            null
        }
    }

    fun invokeMethodSafely(
        target: Any?,
        methodName: String,
        paramTypes: Array<Class<*>?>?,
        args: Array<Any?>?
    ): Any? {
        if (target == null) {
            return null
        }
        return try {
            val method = findMethod(target.javaClass, methodName, paramTypes ?: emptyArray()) ?: return null
            method.invoke(target, *(args ?: emptyArray()))
        } catch (e: Exception) {
            DebugLog.error(TAG, "invokeMethodSafely ${target.javaClass.name}.$methodName: $e")
            null
        } catch (e: LinkageError) {
            DebugLog.error(TAG, "invokeMethodSafely ${target.javaClass.name}.$methodName: $e")
            null
        }
    }

    /**
     * Public methods first (inherited ones included), then methods declared on the class or a
     * superclass, made accessible. A null parameter type matches nothing, so such a lookup gives
     * null.
     */
    private fun findMethod(clazz: Class<*>, methodName: String, paramTypes: Array<Class<*>?>): Method? {
        if (paramTypes.any { it == null }) {
            return null
        }
        val types = paramTypes.requireNoNulls()
        try {
            return clazz.getMethod(methodName, *types)
        } catch (e: NoSuchMethodException) {
            // Not public: searched among the declared methods below.
        }
        var current: Class<*>? = clazz
        while (current != null) {
            try {
                return current.getDeclaredMethod(methodName, *types).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                current = current.superclass
            }
        }
        DebugLog.debug(TAG, "no method ${clazz.name}.$methodName")
        return null
    }
}
