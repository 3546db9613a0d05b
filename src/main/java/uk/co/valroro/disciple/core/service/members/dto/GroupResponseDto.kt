package uk.co.valroro.disciple.core.service.members.dto

/**
 * GET /api/v2/groups/{key} answers the same body for the member screens as for the group ones.
 */
typealias GroupResponseDto = uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
