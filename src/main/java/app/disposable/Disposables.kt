package app.disposable

import io.reactivex.disposables.CompositeDisposable as b_2
import io.reactivex.disposables.Disposable as c_2

/**
 * Collects disposables in one composite so they can all be cleared
 * by calling 'clearDisposables()'.
 */
interface Disposables {

    companion object {
        fun create(): Disposables {
            return SimpleDisposables()
        }
    }

    /**
     * Several disposables can be added in one call; all go into the same composite returned by
     * getTrash().
     */
    fun addDisposable(vararg disposable: c_2) {
        getTrash().addAll(*disposable)
    }

    /**
     * Clears everything collected so far, and the composite stays usable for later additions.
     */
    fun clearDisposables() {
        getTrash().clear()
    }

    fun getTrash(): b_2

    /**
     * Holds a single composite for its whole life, so clearing and adding always act on the same
     * instance.
     */
    class SimpleDisposables() : Disposables {
        private val trash: b_2 = b_2()
        private val trashRef = trash

        override fun getTrash(): b_2 =
                trashRef
    }
}
