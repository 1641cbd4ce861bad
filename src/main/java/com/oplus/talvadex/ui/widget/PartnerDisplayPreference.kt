/*
 * Lists partner logo bitmaps in a staggered vertical grid inside a preference row. The adapter
 * receives the bitmaps list at bind time, so assign bitmaps before binding; replacing it later
 * takes effect only at the next bind.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.ui.PartnerLogoAdapter
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R
import talvadex.ScreenUtil
import androidx.preference.PreferenceViewHolder

class PartnerDisplayPreference(context: Context?, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {
    var bitmaps: List<Bitmap> = ArrayList()
    private var recyclerView: COUIRecyclerView? = null

    //尺寸属性为p/l：4，其他情况下为2
    private fun getSpanCount():Int{
        // Four columns only on a tablet whose current resources flag the landscape state; every
        // other case uses two.
        return if(ScreenUtil.isTablet() && context.resources.getBoolean(R.bool.current_device_is_land_state))
            4
        else 2
    }
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        recyclerView = holder.itemView.findViewById(R.id.partner_list)
        recyclerView?.apply{
            adapter=PartnerLogoAdapter(bitmaps)
            layoutManager=StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL)
        }
    }

}
