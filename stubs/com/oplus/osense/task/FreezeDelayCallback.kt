// Stand-in for com.oplus.osense.task.FreezeDelayCallback, the vendor resource-scheduling ("osense")
// SDK's callback of OsenseResEventClient freeze-delay requests. Subclassed anonymously (calling
// super) by DistanceReminderController and WinkReminderController; both callbacks do nothing here.
package com.oplus.osense.task

open class FreezeDelayCallback {

    /** The request [requestId] was cancelled; [resultCode] 0 means success. */
    open fun cancelInfo(requestId: Int, resultCode: Int) {}

    /** The request [requestId] was granted a freeze delay of [delayTime] ms; [resultCode] 0 means success. */
    open fun delayInfo(requestId: Int, delayTime: Long, resultCode: Int) {}
}
