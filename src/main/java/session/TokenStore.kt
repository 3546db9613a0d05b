/*
 * Contract for saving, loading and clearing one stored AuthenticationToken.
 */
package session

interface TokenStore {
    fun save(token: AuthenticationToken)
    fun load(): AuthenticationToken?
    fun clear()
}
