package app.feed2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlin.math.min

/**
 * Combines this list with the item of [liveData], inserted at [position] (capped at the list size).
 * With [skipWhenEmpty] the item is left out while the list is empty.
 */
fun LiveData<List<FeedItem>>.appendFeedAtPosition(liveData: LiveData<out FeedItem?>,
                       position: Int,
                       skipWhenEmpty: Boolean = true): LiveData<List<FeedItem>> {
    // Emits again when either source changes, so the list and the inserted item stay combined.
    val result = MediatorLiveData<List<FeedItem>>()

    val block: (List<FeedItem>?, FeedItem?) -> List<FeedItem> = { listA, newItem ->
        val copy = (listA ?: emptyList()).toMutableList()
        newItem?.let {
            when {
                // Example: for position 5 and a list of 3 the item goes at index 3, the end; the
                // item is skipped when it is null.
                skipWhenEmpty.not() || copy.size > 0 -> copy.add(min(position, copy.size), it)
            }
        }
        copy
    }

    result.addSource(this) { result.setValue(block(this.value, liveData.value)) }
    result.addSource(liveData) { result.setValue(block(this.value, liveData.value)) }

    return result
}
