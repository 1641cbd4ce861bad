// Stand-in for com.oplus.settingslib.provider.OplusSearchIndexableResource, the vendor settings
// library's copy of android.provider.SearchIndexableResource (an XML preference screen to index).
// Caller: TalvaDexSearchProvider, which builds them with (rank, xmlResId, className, iconResId) and
// reads rank, xmlResId and iconResId. The fields keep the declaration order of the platform's
// SearchIndexableData/SearchIndexableResource fields (rank, className, iconResId, xmlResId).
package com.oplus.settingslib.provider

class OplusSearchIndexableResource(rank: Int, xmlResId: Int, className: String?, iconResId: Int) {
    @JvmField
    val rank: Int = rank

    @JvmField
    val className: String? = className

    @JvmField
    val iconResId: Int = iconResId

    @JvmField
    val xmlResId: Int = xmlResId
}
