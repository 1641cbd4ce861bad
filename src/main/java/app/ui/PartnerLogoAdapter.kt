/*
 * Shows a list of bitmaps as partner logo rows, one ImageView per item. Each bind sets the bitmap
 * at that position, and the row count follows the list size.
 */
package app.ui

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.oplus.talvadex.R

class PartnerLogoAdapter(private val items: List<Bitmap>) :
    RecyclerView.Adapter<PartnerLogoAdapter.PartnerLogoViewHolder>() {

    override fun onBindViewHolder(holder: PartnerLogoViewHolder, position: Int) {
        val bitmap = items.get(position)
        holder.icon.setImageBitmap(bitmap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartnerLogoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.partner_display_item, parent, false)
        return PartnerLogoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class PartnerLogoViewHolder : RecyclerView.ViewHolder {
        val icon: ImageView

        /**
         * The !! makes a layout that lacks partner_display_icon fail when the holder is created,
         * not at bind time.
         */
        constructor(itemView: View) : super(itemView) {
            icon = itemView.findViewById<ImageView>(R.id.partner_display_icon)!!
        }
    }
}
