/*
 * Pairs a Group with a Friend as one data value, compared and hashed by both.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group

data class GroupMembershipRequest(
    val group: Group,
    val user: Friend
)
