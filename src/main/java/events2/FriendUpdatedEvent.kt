package events2

import uk.co.valroro.disciple.core.kernel.model.entity.Friend

/**
 * Posted on EventBus when a member's data (relationship, follow state) changed, so lists showing
 * that member can replace their copy.
 */
class FriendUpdatedEvent(val friend: Friend)
