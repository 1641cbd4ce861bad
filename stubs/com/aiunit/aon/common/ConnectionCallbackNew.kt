// Stand-in for com.aiunit.aon.common.ConnectionCallbackNew, the AON (always-on camera) SDK's
// service-connection callback of EyeBlinkDetector.initNew. Implemented by FenleNexViewModel.
package com.aiunit.aon.common

import android.content.ComponentName
import android.os.IBinder

interface ConnectionCallbackNew {
    fun onServiceConnect(name: ComponentName, binder: IBinder)

    fun onServiceDisconnect(name: ComponentName)
}
