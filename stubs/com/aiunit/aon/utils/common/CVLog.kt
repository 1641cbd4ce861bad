// Stand-in for com.aiunit.aon.utils.common.CVLog, the AON SDK's log helper. Caller:
// FenleNexViewModel. Forwards to android.util.Log.
package com.aiunit.aon.utils.common

import android.util.Log

object CVLog {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
