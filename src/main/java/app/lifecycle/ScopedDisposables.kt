/*
 * Keeps one CompositeDisposable per LifecycleScope in the implementer's map and creates it on
 * first use.
 */
package app.lifecycle

import io.reactivex.disposables.CompositeDisposable as b_2

interface ScopedDisposables: LifecycleOwnerProvider {
    fun createDisposable(scope: LifecycleScope): b_2 {
        val disposable = b_2()
        disposables()[scope] = disposable
        return disposable
    }

    fun disposableFor(scope: LifecycleScope): b_2 = disposables()[scope] ?: createDisposable(scope)

    fun disposables(): MutableMap<LifecycleScope, b_2>

    fun dispose(scope: LifecycleScope) {
        // A disposed composite disposes anything added later, so a fresh one replaces it.
        disposableFor(scope).dispose()
        createDisposable(scope)
    }
}
