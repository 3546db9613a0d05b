/*
 * Declares three fixed feed source constants: FEED, ACCOUNT and FRIEND.
 */
package app.feed

enum class FeedSource {
    FEED,
    ACCOUNT,
    FRIEND
}
