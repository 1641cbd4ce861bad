// Stand-in for com.oplus.settingslib.provider.OplusSearchIndexableResource, the vendor settings
// library's copy of android.provider.SearchIndexableResource (an XML preference screen to index).
// Caller: TalvaDexSearchProvider, which builds them with (rank, xmlResId, className, iconResId) and
// reads the shrunk fields d (rank), m (xmlResId) and i (iconResId). The letters follow the
// declaration order of the platform's SearchIndexableData/SearchIndexableResource fields
// (..., rank = d, ..., className = g, ..., iconResId = i, ..., xmlResId = m), so the className
// given to the constructor is kept as g.
package com.oplus.settingslib.provider

class OplusSearchIndexableResource(rank: Int, xmlResId: Int, className: String?, iconResId: Int) {
    /** rank */
    @JvmField
    val d: Int = rank

    /** className */
    @JvmField
    val g: String? = className

    /** iconResId */
    @JvmField
    val i: Int = iconResId

    /** xmlResId */
    @JvmField
    val m: Int = xmlResId
}
