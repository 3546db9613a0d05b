/*
 * Holds a post detail's media list; showIndicator is worked out again on every read.
 */
package postdetail

import widget.media.MediaViewModel

/**
 * The media of an image list; the page indicator shows when there is more than one.
 */
data class ImageListState(val items: List<MediaViewModel>) {
    val showIndicator: Boolean
        get() = items.size > 1
}
