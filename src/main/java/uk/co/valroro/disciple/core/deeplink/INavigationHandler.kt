/*
 * Declares activity launches; only startFriendAccountActivity takes arguments, and its id is
 * required but nullable.
 */
package uk.co.valroro.disciple.core.deeplink

interface INavigationHandler {
    fun startFriendAccountActivity(id: Long?, addToBackStack:Boolean = false, source:String? = null, badgeKey: String? = null)
    fun startMusicPagerActivity()
    fun startAccountActivity()
}
