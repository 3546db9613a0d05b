package pubnubkey

/**
 * The PubNub publish key the server hands to this app.
 */
data class PublishKey(val publishKey: String?)
