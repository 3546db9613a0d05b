/*
 * Wraps a MutableLiveData as a callback that posts each received ArchiveItem, so it can be called
 * from background threads.
 */
package archive.ui

import androidx.lifecycle.MutableLiveData
import archive.ArchiveItem

internal class LiveDataPoster(private val liveData: MutableLiveData<ArchiveItem>) : (ArchiveItem) -> Unit {
    override fun invoke(item: ArchiveItem) {
        liveData.postValue(item)
    }
}
