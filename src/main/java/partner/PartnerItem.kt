package partner

/**
 * One row of the partner list: the displayed title and the partner it stands for.
 */
data class PartnerItem(val title: String, val type: PartnerType)
