/*
 * LiveData helpers for merging two sources and appending paged results.
 */
package core.either

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import paging.PageResult

/**
 * Recomputes block from the latest values of both sources whenever either of them changes.
 */
fun <A, B, R> LiveData<A>.combineWith(other: LiveData<B>, block: (A?, B?) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Each source reads the other's current value, which is null until that source has emitted, so
    // block must accept nulls.
    result.addSource(this) { result.value = block(it, other.value) }
    result.addSource(other) { result.value = block(value, it) }
    return result
}

val LiveData<*>.hasNoValue: Boolean get() = value == null

/**
 * Adds the page's items after the ones already held and keeps the page's next token.
 */
fun <T> MutableLiveData<PageResult<T>>.appendPage(page: PageResult<T>) {
    // With no current value the page becomes the whole list; e.g. held [a, b] plus page [c] gives
    // [a, b, c] with the page's token.
    value = PageResult(value?.items.orEmpty() + page.items, page.nextPageToken)
}
