/*
 * Callbacks for the author widget's controls, each one taking the AccountViewModel of the tapped
 * widget. Every method has an empty default body, so an implementer overrides only the events it
 * handles.
 */
package app.profile

import friendrequest.ReportUserRequest

interface AuthorWidgetListener {
    fun onAvatarClicked(authorWidgetVM: AccountViewModel) {}
    fun onNameClicked(authorWidgetVM: AccountViewModel) {}
    fun onFollowClicked(authorWidgetVM: AccountViewModel) {}
    fun onUnfollowClicked(authorWidgetVM: AccountViewModel) {}
    fun onAddFriendClicked(authorWidgetVM: AccountViewModel) {}
    fun onCancelRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onIgnoreRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onAcceptRequestClicked(authorWidgetVM: AccountViewModel) {}
    fun onSendMessageClicked(authorWidgetVM: AccountViewModel) {}
    fun onMoreClicked(authorWidgetVM: AccountViewModel) {}
    fun onMessageClicked(authorWidgetVM: AccountViewModel) {}
    /**
     * The only callback that takes a ReportUserRequest instead of the view model.
     */
    fun onFriendRequest(request: ReportUserRequest) {}
    fun onSideInfoClicked(authorWidgetVM: AccountViewModel) {}
}
