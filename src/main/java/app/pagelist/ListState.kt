/*
 * Models the states of a paged list. Every state carries its current items, so a move between
 * ready, loading, refreshing and failed keeps the list. Only Failed also holds an error.
 */
package app.pagelist

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

sealed class ListState<T : Identifiable> {
  abstract val items: List<T>

  class Ready<T : Identifiable>(private val list: List<T>) : ListState<T>() {
    override val items: List<T> get() {
      return list
    }
  }

  class Loading<T : Identifiable>(private val list: List<T>) : ListState<T>() {
    override val items: List<T> get() {
      return list
    }
  }

  class Refreshing<T : Identifiable>(private val list: List<T>) : ListState<T>() {
    override val items: List<T> get() {
      return list
    }
  }

  class Failed<T : Identifiable>(private val list: List<T>, private val error: BasicError) : ListState<T>() {
    override val items: List<T> get() {
      return list
    }

    /**
     * Exposed as a function because the error is a private constructor property.
     */
    fun getError() = error
  }
}
