/*
 * One pager image: its URL and its width-to-height ratio used for sizing.
 */
package app.imageviewer

internal data class ImageViewAdapterData(val aspect: Float, val url: String)
