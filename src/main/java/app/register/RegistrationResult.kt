package app.register

/**
 *  Result of a registration attempt.
 */
enum class RegistrationResult {
    /**
     * Constant order fixes each ordinal, so reordering changes any ordinal-based value.
     */
    SUCCESSFUL,
    REREGISTER,
    CANCELLED,
    ALREADY_SELECTED
}
