/*
 * Receives the single outcome that UsernameValidator reports for each validate call.
 */
package form

interface ValidationCallback {
    fun onValid()
    fun onTooLong()
    fun onUnchanged()
    fun onTooShort()
}
