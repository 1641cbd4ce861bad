package partner

/**
 * The partner organisations shown on the eye-protect page; the type selects the tip layout that
 * PartnerBusinessAdapter shows for an entry.
 */
enum class PartnerType {
    PARTNER_TYPE_EYE_HEALTH_LAB,
    PARTNER_TYPE_INNOVATION_CENTER,
    PARTNER_TYPE_RHEINLAND,
    PARTNER_TYPE_ACADEMY
}
