/*
 * Lists the states a viewer's access to a live stream can be in.
 */
package chat

enum class StreamAccessState {
    NOT_ALLOWED_FREE_USER,
    FULL,
    ALLOWED,
    CONNECTING,
    CONNECTION_ERROR,
    STREAM_FINISHED,
    NOT_ALLOWED_PRIVATE_GROUP
}
