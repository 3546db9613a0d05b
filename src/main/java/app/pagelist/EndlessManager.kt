/*
 * Turns three properties the implementer supplies (a BehaviorSubject, a PublishSubject and the
 * cursor in query) into a paged list through default methods. Every change builds a new ListState
 * from items() and goes through set, which publishes to both subjects. The page-loading methods
 * store the cursor before publishing, so an observer reacting to the new state already reads the
 * next cursor.
 */
package app.pagelist

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * The state of an endlessly paged list: the latest list state, the stream every new state is
 * published to, and the cursor of the next page (null when there is none).
 */
interface EndlessManager<T : Identifiable> {
    /**
     * The next-page cursor; nextPage and setNextPage only read and write it.
     */
    var query: String?
    val publishList: PublishSubject<ListState<T>>
    /**
     * Replays its latest state to each new observer; publishList reaches only observers subscribed
     * before a state is set.
     */
    val list: BehaviorSubject<ListState<T>>

    /**
     * The latest state first, then every later one.
     */
    fun observe(): Observable<ListState<T>> = list.hide()

    /**
     * Empty until some state has been set.
     */
    fun items(): List<T> = list.value?.items ?: emptyList()

    /**
     * The subject holding the latest state; its value is the state shown now.
     */
    fun stateSubject(): BehaviorSubject<ListState<T>> = list

    fun nextPage(): String? = query

    fun setNextPage(nextPage: String?) {
        query = nextPage
    }

    /**
     * list is fed first, so an observer of publishList calling items() already sees this state's
     * items.
     */
    fun set(state: ListState<T>) {
        list.onNext(state)
        publishList.onNext(state)
    }

    /**
     * Keeps the items shown while a page loads.
     */
    fun startLoading() = set(ListState.Loading(items()))

    /**
     * Stops the paging: no next page follows until a loaded page gives a cursor again.
     */
    fun stop() = setNextPage(null)

    fun setItems(items: List<T>) = set(ListState.Refreshing(items))

    // A loaded page is published as Refreshing; Ready is only the initial and cleared state.

    /**
     * Adds a loaded page after the current items.
     */
    fun appendItems(items: List<T>, nextPage: String?) {
        // Example: with items [a, b], appendItems([c], "p3") publishes Refreshing([a, b, c]) and
        // nextPage() then gives "p3"; a null cursor ends the paging.
        query = nextPage
        set(ListState.Refreshing(items() + items))
    }

    /**
     * Replaces the items with a freshly loaded first page.
     */
    fun refreshItems(items: List<T>, nextPage: String?) {
        query = nextPage
        set(ListState.Refreshing(items))
    }

    /**
     * Leaves the cursor in place; reset clears both.
     */
    fun clearItems() = set(ListState.Ready(emptyList()))

    /**
     * Forgets the items and the next-page cursor, so a new feed starts from nothing.
     */
    fun reset() {
        query = null
        clearItems()
    }

    /**
     * Appends at the end without checking for an item with the same id.
     */
    fun addItem(item: T) = set(ListState.Refreshing(items() + item))

    /**
     * Keeps the loaded items beside the error.
     */
    fun applyError(errorCode: Int, errorMessage: String, exception: Throwable?) =
        set(ListState.Failed(items(), BasicError(errorCode, errorMessage, exception)))
}
