/*
 * Holds counts taken from a DeepLinkPushStats snapshot: unread messages, pending friend requests,
 * per-wall unread post counts, new activities, a total and the time the counts were calculated.
 * The stats constructor copies these values once. Afterwards only the messages, friend requests
 * and post counts object can be replaced through setters, and a single wall's post count can be
 * cleared by its id.
 */
package uk.co.valroro.disciple.core.deeplink.stats;

import java.util.HashMap;
import java.util.Map;

import uk.co.valroro.disciple.core.deeplink.DeepLinkPushStats;
import uk.co.valroro.disciple.core.deeplink.UnreadPostCounts;

/**
 * WARNING: the no-argument constructor leaves 'totalNotificationsCount' unset,
 *          use the constructor taking DeepLinkPushStats instead.
 *
 * Data holder for deep link push stats, accessible with APIs:
 * - getmPendingFriendRequests()
 * - getUnreadMessages()
 * - getUnreadPostsData()
 */
public class NotificationCountData {

    private int mUnreadMessages = 0;
    private int mPendingFriendRequests = 0;
    private UnreadPostCounts unreadPostCounts = new UnreadPostCounts();
    private int newActivitiesCount = 0;
    private String calculatedAt = null;
    private int totalNotificationsCount;

    public Map<String, Integer> getUnreadPostsData() {
        // If the post counts object is null, which happens when the stats or setUnreadPostsData
        // supplied null, callers get a new empty map instead of null.
        return (unreadPostCounts != null) ? unreadPostCounts.getData() : new HashMap<>();
    }

    public void resetUnreadPostCountsForWall(String wallId) {
        // Nothing is cleared when the post counts object is null.
        if (unreadPostCounts != null) {
            unreadPostCounts.resetCount(wallId);
        }
    }

    public NotificationCountData() {
    }

    public NotificationCountData(DeepLinkPushStats deepLinkPushStats) {
        // Null boxed counts are skipped rather than unboxed, which would throw, so the field keeps
        // its default of 0.
        if(deepLinkPushStats.getUnreadMessages() != null) {
            this.mUnreadMessages = deepLinkPushStats.getUnreadMessages();
        }
        if(deepLinkPushStats.getPendingFriendRequests() != null) {
            this.mPendingFriendRequests = deepLinkPushStats.getPendingFriendRequests();
        }
        // Unlike the two counts above, these four values are copied without a null check, so
        // unreadPostCounts and calculatedAt can end up null.
        this.unreadPostCounts = deepLinkPushStats.getUnreadPostCounts();
        this.newActivitiesCount = deepLinkPushStats.getNewActivitiesCount();
        this.totalNotificationsCount = deepLinkPushStats.getTotalNotificationsCount();
        this.calculatedAt = deepLinkPushStats.getCalculatedAt();
    }

    public String getCalculatedAt() {
        return calculatedAt;
    }

    public int getMessagingBubbleCount() {
        // Sums the two counts; for example, 2 pending friend requests and 3 unread messages give
        // 5.
        return mPendingFriendRequests + mUnreadMessages;
    }

    public int getNewActivitiesCount() {
        return newActivitiesCount;
    }

    public int getTotalNotificationsCount() {
        return totalNotificationsCount;
    }

    public int getUnreadMessages() {
        return mUnreadMessages;
    }

    public int getmPendingFriendRequests() {
        return mPendingFriendRequests;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.mUnreadMessages = unreadMessages;
    }

    public void setUnreadPostsData(UnreadPostCounts unreadPostCounts) {
        this.unreadPostCounts = unreadPostCounts;
    }

    public void setmPendingFriendRequests(int pendingFriendRequests) {
        this.mPendingFriendRequests = pendingFriendRequests;
    }

    @Override
    public String toString() {
        // Only messages, friend requests and post counts appear in the text; activities, the total
        // and calculatedAt are left out.
        return "NotificationCountData{" +
                "mUnreadMessages=" + mUnreadMessages +
                ", mPendingFriendRequests=" + mPendingFriendRequests +
                ", unreadPostCounts=" + unreadPostCounts +
                '}';
    }
}
