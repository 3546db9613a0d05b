package uk.co.valroro.analytics

/**
 * The kind of feed a post was seen in, sent as the feed_type attribute of feed analytics events.
 */
enum class FeedType { group, hashtag }
