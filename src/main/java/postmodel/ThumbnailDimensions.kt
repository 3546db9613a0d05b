/*
 * The pixel size that Video2 gives its thumbnail image.
 */
package postmodel

data class ThumbnailDimensions(val width: Int, val height: Int)
