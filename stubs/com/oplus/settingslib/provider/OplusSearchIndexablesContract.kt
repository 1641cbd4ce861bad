// Stand-in for com.oplus.settingslib.provider.OplusSearchIndexablesContract, the vendor settings
// library's copy of android.provider.SearchIndexablesContract. Caller: TalvaDexSearchProvider builds
// its MatrixCursors with these columns. The column lists are the platform's own, taken from
// SearchIndexablesContract (not copied) under the same names.
package com.oplus.settingslib.provider

import android.provider.SearchIndexablesContract

object OplusSearchIndexablesContract {
    /** Columns: rank, xmlResId, className, iconResId, intentAction, targetPackage, targetClass. */
    @JvmField
    val INDEXABLES_XML_RES_COLUMNS: Array<String> = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS

    @JvmField
    val INDEXABLES_RAW_COLUMNS: Array<String> = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS

    @JvmField
    val NON_INDEXABLES_KEYS_COLUMNS: Array<String> = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS
}
