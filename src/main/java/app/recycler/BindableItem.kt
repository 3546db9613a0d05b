/*
 * viewModel() is the one method to implement; the property getter calls it on every read.
 */
package app.recycler

import model.Identifiable

/**
 * A list row that carries the view model its widget binds (also as the holder's viewModel, which
 * the row adapters bind).
 */
interface BindableItem : ViewModelHolder {
    fun viewModel(): Identifiable

    override val viewModel: Identifiable
        get() = viewModel()
}
