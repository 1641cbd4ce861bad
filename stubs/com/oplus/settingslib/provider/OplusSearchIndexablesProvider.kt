// Stand-in for com.oplus.settingslib.provider.OplusSearchIndexablesProvider, the vendor settings
// library's counterpart of android.provider.SearchIndexablesProvider: the ContentProvider through
// which Settings search reads an app's searchable items. Subclass: TalvaDexSearchProvider (it
// implements the three query methods and onCreate).
// query() dispatches on the URI path, using the platform's paths from SearchIndexablesContract:
//   settings/indexables_xml_res -> queryXmlResources(projection)
//   settings/indexables_raw     -> queryRawData(projection)
//   settings/non_indexables_key -> queryNonIndexableKeys(projection)
// any other path gives null. getType answers the platform's MIME types for those paths. The index is
// read-only: insert/update/delete throw UnsupportedOperationException.
// Unlike the platform class, attachInfo does not insist on the provider being exported and guarded
// by READ_SEARCH_INDEXABLES, so a test can build the provider without that manifest setup.
package com.oplus.settingslib.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.provider.SearchIndexablesContract

abstract class OplusSearchIndexablesProvider : ContentProvider() {

    abstract fun queryXmlResources(projection: Array<out String>?): Cursor?

    abstract fun queryRawData(projection: Array<String?>?): Cursor?

    abstract fun queryNonIndexableKeys(projection: Array<out String>?): Cursor?

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = when (pathOf(uri)) {
        SearchIndexablesContract.INDEXABLES_XML_RES_PATH -> queryXmlResources(projection)
        SearchIndexablesContract.INDEXABLES_RAW_PATH ->
            queryRawData(projection?.let { p -> Array<String?>(p.size) { p[it] } })
        SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH -> queryNonIndexableKeys(projection)
        else -> null
    }

    override fun getType(uri: Uri): String? = when (pathOf(uri)) {
        SearchIndexablesContract.INDEXABLES_XML_RES_PATH -> SearchIndexablesContract.XmlResource.MIME_TYPE
        SearchIndexablesContract.INDEXABLES_RAW_PATH -> SearchIndexablesContract.RawData.MIME_TYPE
        SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH -> SearchIndexablesContract.NonIndexableKey.MIME_TYPE
        else -> throw IllegalArgumentException("Unknown URI $uri")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("insert is not supported")

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = throw UnsupportedOperationException("update is not supported")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete is not supported")

    /** The URI's path without slashes at either end, e.g. "settings/indexables_raw". */
    private fun pathOf(uri: Uri): String = uri.pathSegments.joinToString("/")
}
