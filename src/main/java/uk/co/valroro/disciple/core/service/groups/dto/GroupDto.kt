package uk.co.valroro.disciple.core.service.groups.dto

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

/**
 * A group as the API sends it. The enum-like fields carry their wire names, e.g. "public".
 */
data class GroupDto(
        val name: String? = null,
        val key: String? = null,
        val membershipType: String? = null,
        val postingPermission: String? = null,
        val hottestFilterEnabled: Boolean = false,
        val membersCount: Int = 0,
        val userRole: String? = null,
        val description: String? = null,
        val layout: String? = null,
        val image: CommonImageVersionsDto? = null,
        val headerImage: CommonImageVersionsDto? = null,
        val membershipStatus: String? = null,
        val membersViewable: Boolean = true,
        val onefeed: Boolean = false,
        val imageDefault: Boolean = false,
        val commentingEnabled: Boolean = true,
        val sharingEnabled: Boolean = true,
        val highlightAdmins: Boolean = false,
        val highlightNewMembers: Boolean = false
)
