/*
 * Keeps the current MediaData in LiveData for MediaWidget to observe, and passes taps on the
 * widget to an optional MediaSelectionListener.
 */
package widget.media

import androidx.lifecycle.MutableLiveData
import app.posts2.MediaType2

class MediaViewModel(
    initModel: MediaData = MediaData(
        "",
        false,
        MediaType2.IMAGE,
        null,
        null
    ),
    private val listener: MediaSelectionListener? = null
) {

    internal val liveMediaData = MutableLiveData<MediaData>()

    init {
        liveMediaData.setValue(initModel)
    }

    internal val aspectRatio: Float get() {
        val mediaData = liveMediaData.getValue()
        return mediaData?.aspectRatio ?: 1f
    }

    fun onPlayClicked() {
        // With no current value or no listener, a tap does nothing.
        liveMediaData.getValue()?.let {
            listener?.onMediaSelected(it)
        }
    }

    companion object
}
