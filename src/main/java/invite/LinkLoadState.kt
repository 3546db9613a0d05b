package invite

/**
 * Drives what the invite link control offers; InviteLinkViewModel starts in COPY unless given
 * another state.
 */
enum class LinkLoadState {
    /**
     * A request for the link is in flight; copy and share post an error instead of acting.
     */
    LOADING,

    /**
     * Status when the link is not loaded, could not be loaded or user is offline.
     */
    RETRY,

    /**
     * The link is loaded and can be copied or shared.
     */
    COPY
}
