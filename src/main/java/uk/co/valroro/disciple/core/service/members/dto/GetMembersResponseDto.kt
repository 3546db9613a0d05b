/*
 * One page of members; the list and its entries may be null.
 */
package uk.co.valroro.disciple.core.service.members.dto

data class GetMembersResponseDto(
        val users: List<ParticipantDto?>? = null,
        val meta: MembersMetaDto? = null
)
