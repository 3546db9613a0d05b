/*
 * Two ways an image area can be shown: as a GIF or as images.
 */
package app.comments6

enum class ImageDisplayMode {
    GIF,
    IMAGES
}
