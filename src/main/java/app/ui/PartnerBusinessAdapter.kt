/*
 * Shows partner items as rows with a title and a tip icon. Each bind sets the title, hides the
 * icon for eye-health-lab items and attaches a click listener that calls showPartnerTip.
 * showPartnerTip builds a popup whose layout and placement depend on the item's type. Holders look
 * up their views once at creation, and the row count follows the list size.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.coui.appcompat.textview.COUITextView
import com.oplus.talvadex.R
import partner.PartnerItem
import partner.PartnerType
import tooltip.TipPopup

class PartnerBusinessAdapter(private val items: MutableList<PartnerItem>) :
    RecyclerView.Adapter<PartnerBusinessAdapter.BusinessViewHolder>() {

    override fun onBindViewHolder(holder: BusinessViewHolder, position: Int) {
        val partnerItem = items.get(position)
        holder.title.text = partnerItem.title
        // The icon's visibility is set both ways on each bind, because a recycled holder may carry
        // the other state.
        if (partnerItem.type == PartnerType.PARTNER_TYPE_EYE_HEALTH_LAB) {
            holder.tipIcon.visibility = View.GONE
        } else {
            holder.tipIcon.visibility = View.VISIBLE
        }
        // Each bind sets a new listener that replaces the old one, so a recycled holder opens the
        // tip for its current item.
        holder.tipIcon.setOnClickListener { v: View? ->
            showPartnerTip(
                partnerItem,
                holder,
                v
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusinessViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = inflater.inflate(
            R.layout.eye_protect_preference_support_business, parent, false
        )
        return BusinessViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up its views once; the !! makes a layout without these ids fail when the holder is
     * created.
     */
    class BusinessViewHolder : RecyclerView.ViewHolder {
        val title: COUITextView
        val tipIcon: ImageView

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById<COUITextView>(R.id.tv_title)!!
            tipIcon = itemView.findViewById<ImageView>(R.id.iv_tip)!!
        }
    }

    companion object {
        /**
         * Each tap builds a new popup anchored to tipIcon that closes on an outside touch. Only
         * these three types show a tip; the rheinland tip opens above the icon, the others below.
         */
        private fun showPartnerTip(partnerItem: PartnerItem, holder: BusinessViewHolder, view: View?) {
            when (partnerItem.type) {
                PartnerType.PARTNER_TYPE_ACADEMY -> {
                    val tip = TipPopup(
                        holder.tipIcon.context,
                        1
                    )
                    tip.setDismissOnTouchOutside(true)
                    // The content is inflated with no parent, so the root's XML layout params
                    // aren't applied.
                    tip.setContentView(
                        LayoutInflater.from(holder.itemView.context)
                            .inflate(R.layout.partner_display_tip_academy, null, false)
                    )
                    tip.show(holder.tipIcon, TipPopup.ALIGN_BELOW)
                }

                PartnerType.PARTNER_TYPE_INNOVATION_CENTER -> {
                    val tipInnovationCenter = TipPopup(
                        holder.tipIcon.context,
                        1
                    )
                    tipInnovationCenter.setDismissOnTouchOutside(true)
                    tipInnovationCenter.setContentView(
                        LayoutInflater.from(holder.itemView.context)
                            .inflate(R.layout.partner_display_tip_innovation_center, null, false)
                    )
                    tipInnovationCenter.show(holder.tipIcon, TipPopup.ALIGN_BELOW)
                }

                PartnerType.PARTNER_TYPE_RHEINLAND -> {
                    val tipRheinland = TipPopup(
                        holder.tipIcon.context,
                        1
                    )
                    tipRheinland.setDismissOnTouchOutside(true)
                    tipRheinland.setContentView(
                        LayoutInflater.from(holder.itemView.context)
                            .inflate(R.layout.partner_display_tip_rheinland, null, false)
                    )
                    tipRheinland.show(holder.tipIcon, TipPopup.ALIGN_ABOVE)
                }

                else -> {}
            }
        }
    }
}
