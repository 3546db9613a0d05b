/*
 * Anything that exposes an identifiable view model; ItemComparator is bounded by it.
 */
package app.recycler

import model.Identifiable

interface ViewModelHolder {
    val viewModel: Identifiable
}
