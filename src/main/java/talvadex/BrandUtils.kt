/*
 * Reports device-brand flags. The brand checks read the system_ext brand property, lowercase it
 * and compare it with one fixed brand name.
 */
package talvadex

import android.text.TextUtils
import com.oplus.wrapper.os.SystemProperties

object BrandUtils {
    @JvmStatic
    fun isDomestic(): Boolean {
        return TextUtils.equals("domestic", "export")
    }

    @JvmStatic
    fun isOneplus(): Boolean {
        // A missing property comes back as the empty default, so the check returns false instead
        // of throwing.
        return TextUtils.equals(SystemProperties.get("ro.oplus.image.system_ext.brand", "").lowercase(), "oneplus")
    }

    @JvmStatic
    fun isRealme(): Boolean {
        return TextUtils.equals(SystemProperties.get("ro.oplus.image.system_ext.brand", "").lowercase(), "realme")
    }
}
