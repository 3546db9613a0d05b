/*
 * Callback contract with two events: a position change carrying an Int, and a reset.
 */
package app.ui3

interface ChangeListener {
    fun onPositionChanged(directCalled: Int)

    fun onReset()
}
