package app.video.player

/**
 * Social network platform to use for sharing.
 */
enum class ShareType {
    /**
     * ALL leaves the platform choice open.
     */
    FACEBOOK,
    TWITTER,
    ALL
}
