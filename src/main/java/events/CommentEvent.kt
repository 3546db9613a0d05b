/*
 * Enumerates the event types carried on the app's event bus, from post and comment changes to
 * upload progress, paywall and membership outcomes. Data classes compare by value, while
 * ProfileUpdated and PaywallRequired compare by identity.
 */
package events

import app.comments3.CommentV2
import billing5.SubscriptionPlan

/**
 * The changes published on the EventBus.
 */
sealed class CommentEvent {
    data class Posted(val postId: String, val groupKey: String?) : CommentEvent()

    data class PostDeleted(val postId: String, val groupKey: String?) : CommentEvent()

    data class CommentCreated(val postId: String, val comment: CommentV2, val isDelayed: Boolean) : CommentEvent()

    data class CommentUpdated(val commentId: String, val comment: CommentV2) : CommentEvent()

    class ProfileUpdated : CommentEvent()

    /** A comment being sent, with its upload's progress in percent. */
    data class Loading(val isLoading: Boolean, val progress: Int) : CommentEvent()

    /** Commenting needs one of [plans]; [onPurchased] carries on once one is bought. */
    class PaywallRequired(val plans: List<SubscriptionPlan>, val onPurchased: () -> Unit) : CommentEvent()

    object EmailUnconfirmed : CommentEvent()

    data class MembershipDecision(
        val action: MembershipActionType,
        val chatId: String,
        val userId: String? = null
    ) : CommentEvent()
}

/**
 * The kinds of decision a MembershipDecision event carries.
 */
enum class MembershipActionType { ACCEPT, DECLINE, CANCEL, JOIN, LEAVE }
