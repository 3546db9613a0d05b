/*
 * Render snapshot for one answer: its text, whether it was voted, its percentage, and whether
 * results are shown.
 */
package poll

data class PollItemViewData(val content: String, val voted: Boolean, val percent: Int, val showResults: Boolean)
