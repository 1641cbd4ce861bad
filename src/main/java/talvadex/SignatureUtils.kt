/*
 * Computes a fingerprint of an installed package's signing certificate. getSignatures fetches the
 * package's signatures from PackageManager, and getSignatureHash takes the first one. sha256 then
 * hashes its character form into lowercase hex via toHex. Missing packages, empty results and
 * digest errors all end in null or an empty string instead of an exception.
 */
package talvadex

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import app.debuglog.DebugLog
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object SignatureUtils {
    private const val TAG = "SignatureUtils"

    fun getSignatures(context: Context, pkg: String?): Array<Signature>? {
        // A null or empty package name returns null without querying PackageManager.
        if (!pkg.isNullOrEmpty()) {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
            } catch (e: PackageManager.NameNotFoundException) {
                val message = e.message
                if (message != null) {
                    DebugLog.debug(TAG, message)
                } else {
                    DebugLog.debug(TAG, "unknow error")
                }
            }
            return packageInfo?.signatures
        }
        return null
    }

    fun getSignatureHash(context: Context, pkg: String): String {
        val signatures = getSignatures(context, pkg)
        return if (signatures != null && signatures.isNotEmpty()) {
            // Only the first signature is hashed. toCharsString gives its hex text, and the UTF-8
            // bytes of that text are digested, not the raw certificate bytes.
            sha256(signatures[0].toCharsString())
        } else ""
    }

    private fun sha256(str: String): String {
        try {
            val messageDigest = MessageDigest.getInstance("SHA-256")
            return toHex(messageDigest.digest(str.toByteArray(StandardCharsets.UTF_8)))
        } catch (e: Exception) {
            val message = e.message
            DebugLog.debug(TAG, "sha256: error $message")
            return ""
        }
    }

    private fun toHex(bytes: ByteArray): String {
        val stringBuffer = StringBuffer(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 240 before the shift drops the sign extension of negative bytes. Byte
            // 0xAB (-85) gives 0xA0 shr 4 = 10, printed 'a', and then 0xAB and 15 = 11 prints 'b'.
            stringBuffer.append(Character.forDigit(bytes[i].toInt() and 240 shr 4, 16))
            stringBuffer.append(Character.forDigit(bytes[i].toInt() and 15, 16))
        }
        return stringBuffer.toString()
    }
}
