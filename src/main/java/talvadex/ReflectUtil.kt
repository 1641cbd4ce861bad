package talvadex

import app.debuglog.DebugLog

/**
 * Reflective calls of public methods that never throw: a null target, a missing class or method,
 * a null parameter type, wrong arguments or an exception inside the method all give null. A null
 * parameter-type array means a method without parameters.
 */
object ReflectUtil {
    private const val TAG = "ReflectUtil"

    fun invokeStaticMethodSafely(
        className: String,
        methodName: String,
        paramTypes: Array<Class<*>?>,
        args: Array<Any?>
    ): Any? = invokeSafely(className, null, methodName, paramTypes, args) { Class.forName(className) }

    fun invokeMethodSafely(
        target: Any?,
        methodName: String,
        paramTypes: Array<Class<*>?>?,
        args: Array<Any?>?
    ): Any? {
        if (target == null) {
            return null
        }
        return invokeSafely(target.javaClass.name, target, methodName, paramTypes, args) { target.javaClass }
    }

    private fun invokeSafely(
        className: String,
        target: Any?,
        methodName: String,
        paramTypes: Array<Class<*>?>?,
        args: Array<Any?>?,
        type: () -> Class<*>
    ): Any? {
        return try {
            val types = (paramTypes ?: emptyArray()).requireNoNulls()
            type().getMethod(methodName, *types).invoke(target, *(args ?: emptyArray()))
        } catch (e: Exception) {
            DebugLog.error(TAG, "invoke $className.$methodName: $e")
            null
        } catch (e: LinkageError) {
            DebugLog.error(TAG, "invoke $className.$methodName: $e")
            null
        }
    }
}
