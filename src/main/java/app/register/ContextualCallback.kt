/*
 * Callback contract: supplies a CallContext, compares two results, receives one result.
 */
package app.register

import callcontext.CallContext

interface ContextualCallback<R: Any> {

    fun getContext(): CallContext
    fun test(result1: Any?, result2: Any?): Boolean
    fun onResult(result: Any?)

}
