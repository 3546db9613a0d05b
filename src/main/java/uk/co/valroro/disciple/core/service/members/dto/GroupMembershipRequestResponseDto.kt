package uk.co.valroro.disciple.core.service.members.dto

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * One page of a group's membership requests.
 */
data class GroupMembershipRequestResponseDto(
        val groupMembershipRequests: List<GroupMembershipRequestDto> = emptyList(),
        @SerializedName("meta")
        val metaPagination: MetaPaginationDto = MetaPaginationDto()
)
