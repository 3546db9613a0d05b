/*
 * Describes the outcome of one page load: idle, records loaded at an optional position, records
 * loaded to the beginning, or an error.
 */
package app.pagelist

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

sealed class LoadResult {
  object Idle : LoadResult()

  data class Loaded<T : Identifiable>(val position: Int? = null, val records: List<T>) : LoadResult()

  /**
   * Equality and hashing use only records, so two instances with equal lists are equal.
   */
  class LoadedToBeginning<T : Identifiable>(val records: List<T>) : LoadResult() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LoadedToBeginning<*>) return false

      if (records != other.records) return false

      return true
    }

    override fun hashCode(): Int{
      return records.hashCode()
    }

    override fun toString(): String {
      return "LoadedToBegginig(records=$records)"
    }
  }

  data class Error(val errorCode: Int?, val errorMessage: String, val error: Throwable?) : LoadResult() {
    /**
     * A null errorCode becomes -1; for example, Error(null, "x", e) gives BasicError(-1, "x", e).
     */
    fun toBasicError() = BasicError(errorCode ?: -1, errorMessage, error)
  }
}
