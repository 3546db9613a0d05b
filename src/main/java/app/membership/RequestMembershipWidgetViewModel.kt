package app.membership

import model.Identifiable

/**
 * The membership header of a group wall: the user's membership status, and a listener told when
 * the user asks for the header to be refreshed.
 */
class RequestMembershipWidgetViewModel(
    override val id: String = "GROUP_REQUEST_MEMBERSHIP_WALL",
    val status: Int,
    val listener: GroupHeaderWallListener? = null
) : Identifiable
