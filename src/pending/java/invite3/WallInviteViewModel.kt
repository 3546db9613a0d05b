package invite3

import identity.Identifiable

class WallInviteViewModel(
    private val inviteId: String = "WALL_INVITE",
    private val listener: WallInviteListener? = null
) : Identifiable {
    override fun getId(): String = inviteId

    /**
     * Does nothing when no listener was given.
     */
    fun invite() {
        listener?.onInvite(this)
    }
}
