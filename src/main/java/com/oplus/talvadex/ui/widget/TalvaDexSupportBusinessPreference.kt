/*
 * Preference that lists partner items in a vertical recycler view. setPartners copies the given
 * list into a backing list. Every bind creates a new adapter and layout manager over that backing
 * list.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R
import partner.PartnerItem
import app.ui.PartnerBusinessAdapter

class TalvaDexSupportBusinessPreference (context: Context?, attrs: AttributeSet?) : COUIPreference(context, attrs) {
    private var recyclerView: COUIRecyclerView? = null

    /**
     * Filled in place rather than replaced, so every adapter gets this same list instance.
     */
    private val partners = mutableListOf<PartnerItem>()

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Nothing is set up when the layout has no partner_list, and recyclerView is then null.
        recyclerView = holder.itemView.findViewById<COUIRecyclerView>(R.id.partner_list)?.apply {
            adapter = PartnerBusinessAdapter(partners)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    fun setPartners(list: List<PartnerItem>) {
        // Clearing first keeps entries from earlier calls from piling up. Duplicates within one
        // list are kept.
        partners.clear()
        partners.addAll(list)
    }
}
