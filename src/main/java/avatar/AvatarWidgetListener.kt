/*
 * Callback through which an avatar view model reports a click on itself.
 */
package avatar

interface AvatarWidgetListener {
	fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel)
}
