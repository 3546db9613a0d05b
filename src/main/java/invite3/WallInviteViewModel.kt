/*
 * Supplies an id for the invite widget and forwards invite requests to an optional listener.
 */
package invite3

import model.Identifiable

class WallInviteViewModel(
    private val inviteId: String = "WALL_INVITE",
    private val listener: WallInviteListener? = null
) : Identifiable {
    override val id: String get() = inviteId

    fun invite() {
        // If no listener was given, invite does nothing.
        listener?.onInvite(this)
    }
}
