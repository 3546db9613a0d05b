package uk.co.valroro.disciple.core.service.members.dto

/**
 * The member endpoints send groups in the same shape as the group endpoints.
 */
typealias GroupDto = uk.co.valroro.disciple.core.service.groups.dto.GroupDto
