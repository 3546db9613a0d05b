package app.livestream2

/**
 * Result of creating a stream: its numeric id and the broadcast application id.
 */
data class CreateStreamResponse(
    val streamId: Long,
    val applicationId: String,
)
