package app.events2

/**
 * Posted on the event bus after a vote on the poll of this post succeeded.
 */
data class PollVotedEvent(val postId: String)
