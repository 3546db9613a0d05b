/*
 * Listens on the updates channel named in the startup response through MessagingService, and
 * republishes its JSON payloads as typed events on three PublishSubjects that screens observe
 * through the hub. subscribeToUpdates names and joins the channel and feeds each channel state
 * event to handleUpdate, which keeps the latest counts for markCountsRead to edit and republish.
 * As PublishSubjects, the relays keep nothing, so only observers present at emission receive an
 * event.
 */
package app.account2

import io.reactivex.subjects.PublishSubject as b_2
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import com.google.gson.JsonObject
import app.data.mapper.AccountMapper
import app.messaging2.MessagingService
import startup3.StartupDataSource
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNewMessageNotificationResponse
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotificationsResponse
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

class NotificationHubImpl(
        private val messagingService : MessagingService,
        private val gson : Gson,
        private val appRepository: AppRepository,
        private val startupRepository : StartupDataSource) : NotificationHub {

    /**
     * Values of the payload's "type" field that handleUpdate acts on; payloads of any other type
     * are ignored.
     */
    private val countsType = "notification_counts"
    private val messageType = "message"

    private val notificationsRelay = b_2.create<UserNotifications>()
    private val messagesRelay = b_2.create<ConversationMessage>()
    private val deepLinkRelay = b_2.create<DeepLinkArguments>()

    /**
     * Full channel name, prefix plus startup channel; null until subscribeToUpdates finds a
     * channel and again after clear, and handleUpdate drops events from any other channel.
     */
    private var updatesChannel: String? = null

    /**
     * Last counts received from the channel, edited by markCountsRead; null until the first counts
     * message arrives.
     */
    var currentNotifications : UserNotifications? = null

    /**
     * Holds the channel state listener; replaced on each subscribeToUpdates so a repeated call
     * does not handle each event twice.
     */
    private var subscription = CompositeDisposable()

    override fun markCountsRead(key: String?) {

        // Does nothing without a key or before any counts have arrived.
        if(key != null && currentNotifications != null) {
            // Copies the per-wall counts into a new map and zeroes the key; a key not yet present
            // is added with 0.
            val updatedCounts = LinkedHashMap<String, Int>(currentNotifications!!.unreadPostsCounts ?: emptyMap()).apply {
                put(key, 0)
            }

            // The unread posts total is recomputed as the sum of the map, e.g. {a=3, b=2} with key
            // a gives {a=0, b=2} and a total of 2; the other fields are carried over unchanged.
            currentNotifications = UserNotifications(
                    currentNotifications!!.unreadMessagesCount,
                    currentNotifications!!.friendRequestsCount,
                    updatedCounts.values.sum(),
                    updatedCounts,
                    currentNotifications!!.newActivitiesCount,
                    currentNotifications!!.totalNotificationsCount,
                    currentNotifications!!.calculatedAt
            )

            notificationsRelay.onNext(currentNotifications!!)
        }
    }

    override fun subscribeToUpdates() {
        val pubnubPrefix = appRepository.appPubNub().pubnubPrefix
        val channel = if (startupRepository.getStartupResponse() != null) startupRepository.getStartupResponse()!!.updatesChannel else null

        // Without a startup response or its channel nothing is subscribed, and any earlier channel
        // and listener stay as they were.
        if(channel == null) return

        updatesChannel = pubnubPrefix + channel
        messagingService.subscribeToChannel(updatesChannel!!)

        subscription.clear()
        subscription = CompositeDisposable()

        subscription.add(messagingService.getCurrentChannelState().subscribe { event ->
            handleUpdate(channel = event.first, msg = event.second)
        })
    }

    // Only messages on the current updates channel are handled.
    fun handleUpdate(channel: String, msg: String) {

        if(channel != updatesChannel) return

        // Parses the payload as a JSON object and reads its "type" string; a payload that is not
        // an object or lacks "type" throws here inside the listener.
        val jsonObject = gson.fromJson(msg, JsonObject::class.java)
        val type = jsonObject.get("type").asString

        if(type == countsType) {
            val countsResponse = gson.fromJson(jsonObject, UserNotificationsResponse::class.java)
            // Kept for markCountsRead, which zeroes one wall's count of these.
            currentNotifications = countsResponse.`object`
            notificationsRelay.onNext(countsResponse.`object`)
        } else if(type == messageType) {
            val messageResponse = gson.fromJson(jsonObject, UserNewMessageNotificationResponse::class.java)
            val message = AccountMapper.toConversationMessage(messageResponse.`object`)
            messagesRelay.onNext(message)
        }
    }

    override val deepLinks: b_2<DeepLinkArguments>
        get() {
            return deepLinkRelay
        }

    override val notifications: b_2<UserNotifications>
        get() {
            return notificationsRelay
        }
    override val messages: b_2<ConversationMessage>
        get() {
            return messagesRelay
        }

    override fun postDeepLink(args: DeepLinkArguments) {
        deepLinkRelay.onNext(args)
    }

    override val isViewAttached: Boolean
        get() = deepLinkRelay.hasObservers()

    override fun hasPendingDeepLink() : Boolean {
        // Reports whether a screen observes the deep link relay; the relay keeps no link, so one
        // is posted only while a screen is attached (GcmReceiverNew shows a notification otherwise).
        return deepLinkRelay.hasObservers()
    }

    /**
     * Leaves the channel but keeps the listener, the channel name and the counts; clear also drops
     * those.
     */
    override fun unsubscribeFromUpdates() {
        val channel = updatesChannel
        if(channel != null) {
            messagingService.unsubscribeFromChannel(channel)
        }
    }

    /**
     * Leaves the channel, drops the channel state listener and forgets the channel and the counts.
     */
    override fun clear() {
        unsubscribeFromUpdates()
        subscription.clear()
        updatesChannel = null
        currentNotifications = null
    }
}
