/*
 * Holds a list of group membership requests plus pagination meta, which stays reassignable after
 * construction.
 */
package uk.co.valroro.disciple.core.repository.groups.model.entity

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

data class GroupMembershipRequestsResponse(
    val groupMembershipRequests: List<GroupMembershipRequest>,
    var meta: MetaPaginationDto
)
