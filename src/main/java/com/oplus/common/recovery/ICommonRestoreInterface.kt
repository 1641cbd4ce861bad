/*
 * Defines restore callbacks: one takes only a Context, one also takes temporary String data.
 */
package com.oplus.common.recovery

import android.content.Context

interface ICommonRestoreInterface {

    fun onRestore(context: Context)

    fun onRestoreTempData(context: Context, tempData: String)
}
