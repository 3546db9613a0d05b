/*
 * Pairs a group with a friend and builds an id from both for Identifiable.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import model.Identifiable

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group

/**
 * Not a data class, so two instances compare equal only by reference.
 */
class GroupMembershipRequest(
    val group: Group,
    val user: Friend
) : Identifiable {
    /**
     * Group name and user id joined by an underscore, e.g. "Choir" and "42" give "Choir_42".
     */
    override val id: String = group.name + "_" + user.id
}
