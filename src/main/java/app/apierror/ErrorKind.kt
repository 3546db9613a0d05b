package app.apierror

/**
 * Outcome of matching an API error body against known codes.
 */
enum class ErrorKind {
    IGNORED, //only when 'friend request'
    ALREADY_EXISTS, //only when 'friend request'
    DISABLED, //only when 'friend request'
    CANNOT_BE_ANONYMOUS, //only when 'user'
    CANNOT_SEND_TO_ITSELF, //only when 'sender'
    ERROR_404, //page not found
    ERROR_400,
    NONE,
    MUST_BE_USER,
    CANNOT_BE_SELF
}
