/*
 * Wraps the chat session the server opened; chatSession is null when the body has none.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

/**
 * The live chat session opened for the user; its id keeps it alive through the heartbeat.
 */
data class ChatSessionResponseDto(
        val chatSession: ChatSession? = null
) {

    /**
     * Only the session's id is read.
     */
    data class ChatSession(
            val id: Long
    )
}
