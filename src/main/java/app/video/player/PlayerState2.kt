package app.video.player

/**
 * Player states, including extra states needed by the view.
 */
enum class PlayerState2 {
    /**
     * States ordered as reported to the view.
     */
    Buffering,

    PlayerReady,

    Ready,

    Error, // TODO understand which error (Ad or Vod or other)

    StreamError, // Vod stream

    UserConnectivity,
}
