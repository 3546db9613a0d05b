/*
 * Three kinds of stream error: stream, user connectivity, or other.
 */
package app.livestream

enum class StreamErrorType {
    StreamError,
    UserConnectivity,
    Other
}
