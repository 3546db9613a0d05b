package app.pagelist

import io.reactivex.subjects.BehaviorSubject as a_2
import io.reactivex.subjects.PublishSubject as b_2
import model.Identifiable

/**
 * Holds the current query, the stream that list states are published to
 * and the latest list state, which starts as an empty Ready state.
 */

class PageListStore<T : Identifiable>(
        override var query: String? = null,
        override val publishList: b_2<ListState<T>> = b_2.create(),
        override val list: a_2<ListState<T>>
        = a_2.createDefault(ListState.Ready<T>(emptyList()))
) : EndlessManager<T>
