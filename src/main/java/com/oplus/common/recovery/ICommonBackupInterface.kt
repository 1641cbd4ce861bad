/*
 * Defines a backup callback that turns a Context into a String result.
 */
package com.oplus.common.recovery

import android.content.Context
import android.content.pm.PackageManager

interface ICommonBackupInterface {

    @Throws(PackageManager.NameNotFoundException::class)
    fun onBackup(context: Context): String
}
