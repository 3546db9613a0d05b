/*
 * Callback through which MediaViewModel reports the tapped media item.
 */
package widget.media

interface MediaSelectionListener {
    fun onMediaSelected(mediaData: MediaData)
}
