/*
 * Carries a user's notification counters, each zero by default, with calculatedAt always required.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class UserNotifications(
        val unreadMessagesCount: Int = 0,
        val friendRequestsCount: Int = 0,
        val unreadPostsCount: Int = 0,
        val unreadPostsCounts: Map<String, Int>? = null,
        val newActivitiesCount: Int = 0,
        val totalNotificationsCount: Int = 0,
        val calculatedAt: String
) {
    /**
     * Friend requests plus unread messages, e.g. 2 + 3 = 5; posts are excluded.
     */
    val messagingBubbleCount: Int get() = friendRequestsCount + unreadMessagesCount
}
