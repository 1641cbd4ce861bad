/*
 * Supplies backup data as the string composed from the context, and a NameNotFoundException raised
 * while composing reaches the caller.
 */
package app.talvadex

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.common.recovery.ICommonBackupInterface

class TalvaDexBackupAgent : ICommonBackupInterface {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun onBackup(context: Context): String = TalvaDexXmlComposer.compose(context)
}
