/*
 * Carries the startup payload: the account, unread and friend-request counts, per-key unread post
 * counts, owned products and subscriptions, on-hold purchases and an updates channel.
 */
package uk.co.valroro.disciple.core.repository.startup.model

import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts
import uk.co.valroro.disciple.core.deeplink.stats.NotificationCountData
import uk.co.valroro.disciple.core.kernel.model.entity.Account

class StartupResponse(
    val user: Account?,
    val unreadMessagesCount: Int,
    val friendRequestsCount: Int,
    val unreadPostCounts: HashMap<String, Int> = HashMap(),
    val ownedProducts: List<StartupOwnedProduct>,
    val ownedSubscriptions: List<StartupOwnedSubscription>,
    val onHoldAndroidSubscriptionPurchases: List<OnHoldSubscriptions> = emptyList(),
    val unreadActivitiesTotalCount: Int?,
    val updatesChannel: String?
) {

    /**
     * Builds a new object on each call from friendRequestsCount, unreadMessagesCount and
     * unreadPostCounts wrapped in UnreadPostCounts; unreadActivitiesTotalCount is not copied.
     */
    fun getNotificationCountData(): NotificationCountData {
        return NotificationCountData().also {
            it.setmPendingFriendRequests(friendRequestsCount)
            it.unreadMessages = unreadMessagesCount
            it.setUnreadPostsData(UnreadPostCounts(unreadPostCounts))
        }
    }
}
