package app.recycler

import model.Identifiable

/**
 * A list row that carries the view model its widget binds.
 */
interface BindableItem {
    fun viewModel(): Identifiable
}
