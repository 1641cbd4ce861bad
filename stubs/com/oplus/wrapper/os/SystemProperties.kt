// Stand-in for com.oplus.wrapper.os.SystemProperties, the vendor SDK's public wrapper over the
// hidden android.os.SystemProperties. Callers: BrandUtils (get), TalvaDexUtil (getInt, getBoolean),
// DebugLog (getBoolean). Every call is handed on to the platform class; under Robolectric its
// ShadowSystemProperties answers, and tests set values with SystemProperties.set(key, value)
// (or ShadowSystemProperties.override).
package com.oplus.wrapper.os

object SystemProperties {

    @JvmStatic
    fun get(key: String, def: String): String = android.os.SystemProperties.get(key, def)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = android.os.SystemProperties.getInt(key, def)

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = android.os.SystemProperties.getBoolean(key, def)
}
