package app.recycler

import bk.Identifiable

/**
 * Exposes the wrapped Identifiable to code that only knows the holder.
 */
interface ViewModelHolder {
    val viewModel: Identifiable
}
