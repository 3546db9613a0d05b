/*
 * Receives invite requests, along with the view model that raised them.
 */
package invite3

interface WallInviteListener {
    fun onInvite(viewModel: WallInviteViewModel)
}
