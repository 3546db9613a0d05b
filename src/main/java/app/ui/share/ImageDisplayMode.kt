package app.ui.share

/**
 * How a toolbar shows its title: the title image when there is one, or always the title text.
 */
enum class ImageDisplayMode { TRY_IMAGE_FIRST, TEXT_ONLY }
