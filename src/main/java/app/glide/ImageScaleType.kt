/*
 * One value only, passed through ImageLoader's load overloads.
 */
package app.glide

/**
 * How ImageLoader fits a loaded image into its view: PLAIN applies no transformation, the view's
 * own scale type decides.
 */
enum class ImageScaleType {
    PLAIN
}
