/*
 * Declares the screen-opening callbacks that a deep link is dispatched to; implementations choose
 * how each screen is shown. Most take addToBackStack defaulting to false. openPremium, openOneFeed
 * and openLanding require it, and openFriendsAndFollowersFollowers takes none.
 */
package uk.co.valroro.disciple.core.deeplink

interface IDeepLinkHandler {
    fun openWebView(url:String?, addToBackStack: Boolean = false)
    fun openGroupDashboard(addToBackStack: Boolean = false)
    fun openGroup(groupId: String, addToBackStack: Boolean = false)
    fun openArticle(articleId: Long, addToBackStack:Boolean = false)
    fun openPost(postId: String, addToBackStack:Boolean = false)
    fun openComment(postId: String, commentId: String, addToBackStack: Boolean = false)
    fun openFMConversation(conversationId: Long, addToBackStack:Boolean = false)
    fun openFM(fmId: Int, addToBackStack:Boolean = false)
    fun openGroupImmersive(groupId: String, addToBackStack:Boolean = false)
    /**
     * openArchive and openMusicTrack default their ids to -1, so both can be called with no id.
     */
    fun openArchive(archiveId:Long = -1, folderName:String = "", addToBackStack:Boolean = false)
    fun openPremium(addToBackStack:Boolean)
    /**
     * liveId follows a defaulted parameter and has no default itself, so callers that skip
     * addToBackStack must pass liveId by name.
     */
    fun openLive(addToBackStack:Boolean = false, liveId:String?)
    fun openOneFeed(addToBackStack:Boolean)
    fun openMusicTrack(trackId:Long = -1, addToBackStack:Boolean = false)
    fun openFriendsAndFollowersFollowers()
    fun openEvents(addToBackStack:Boolean =  false)
    fun openEvent(eventId: Long, addToBackStack:Boolean = false)
    fun openSearch(query: String, addToBackStack:Boolean = false)
    fun openMembersDirectory(addToBackStack:Boolean = false)
    fun openMembersSearch(query: String, addToBackStack:Boolean = false)
    fun openLanding(addToBackStack:Boolean)
}
