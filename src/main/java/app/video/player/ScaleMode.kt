package app.video.player

/**
 * Scale mode enum to be announced for the video player (view).
 *
 */
enum class ScaleMode {
    /**
     * Crop is the default used by the view model.
     */
    Crop,
    Fit
}
