package callcontext

/**
 * Marker for the context a ContextualCallback belongs to; it declares no members.
 */
interface CallContext
