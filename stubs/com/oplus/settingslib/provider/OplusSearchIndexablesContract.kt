// Stand-in for com.oplus.settingslib.provider.OplusSearchIndexablesContract, the vendor settings
// library's copy of android.provider.SearchIndexablesContract (shrunk field names kept as the
// caller uses them). Caller: TalvaDexSearchProvider builds its MatrixCursors with these columns.
// The column lists are the platform's own, taken from SearchIndexablesContract (not copied), in
// its declaration order: a = XML resources, b = raw data, c = site map, d = non-indexable keys.
package com.oplus.settingslib.provider

import android.provider.SearchIndexablesContract

object OplusSearchIndexablesContract {
    /** INDEXABLES_XML_RES_COLUMNS: rank, xmlResId, className, iconResId, intentAction, targetPackage, targetClass. */
    @JvmField
    val a: Array<String> = SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS

    /** INDEXABLES_RAW_COLUMNS. */
    @JvmField
    val b: Array<String> = SearchIndexablesContract.INDEXABLES_RAW_COLUMNS

    /** SITE_MAP_COLUMNS. */
    @JvmField
    val c: Array<String> = SearchIndexablesContract.SITE_MAP_COLUMNS

    /** NON_INDEXABLES_KEYS_COLUMNS. */
    @JvmField
    val d: Array<String> = SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS
}
