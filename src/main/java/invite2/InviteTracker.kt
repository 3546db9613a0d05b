/*
 * Argument-free methods, one per action: callers pass no key, screen or other context with any of
 * them.
 */
package invite2

/**
 * Analytics of the invite link: opens and impressions of the invite entries (more menu, activity
 * feed), and shares and copies of the link.
 */
interface InviteTracker {
    fun trackMoreMenuOpen()
    fun trackFeedItemOpen()
    fun trackMoreMenuImpression()
    fun trackFeedItemImpression()
    fun trackShare()
    fun trackCopy()
}
