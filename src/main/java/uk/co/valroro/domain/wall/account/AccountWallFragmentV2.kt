/*
 * Shows an account wall with an avatar-upload progress overlay and turns events from its view
 * model into navigation, dialogs and loader updates. The view model is always cast to
 * GroupDetailViewModel. onViewCreated subscribes one handler per subject and binds two buttons
 * found in the host activity. Changing the avatar runs in this order: a permission request, then
 * an image chooser, then onActivityResult, which hands the picked data to vm::uploadAvatar through
 * imageUploadHelper. Progress, completion and failure then come back through
 * uploadProgressSubject, avatarBitmapSubject and errorSubject. Every resume reloads the cached
 * account.
 */
package uk.co.valroro.domain.wall.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import app.account.AvatarPicker
import app.dialogs.DialogUtils
import app.feed.FeedSource as WallType
import app.friends4.BadgeDialog
import app.friends4.FriendProfileViewModel
import app.friends4.GroupDetailViewModel
import app.fragment.createDialog
import app.lifecycle.LifecycleScope
import app.lifecycle.subscribeKFunction
import app.lifecycle.subscribeToSubject
import app.media.NavigationHandler
import app.media.PermissionCallback
import app.media.PermissionRequester
import app.picker.PickRequestCode
import app.profile.BadgeData
import app.ui.attrs.getCustomThemeFromActivity
import clicks.bind
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import io.sentry.Sentry
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.disciple.core.kernel.model.entity.CustomUserField
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.domain.wall.WallFragmentV2
import uk.co.valroro.odins.R
import uk.co.valroro.view.DiscipleRecyclerView

abstract class AccountWallFragmentV2 : WallFragmentV2() {
    /**
     * Nothing in this class assigns it, so it must be set before an account click reaches
     * pickAvatar or a result reaches onActivityResult; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageUploadHelper: AvatarPicker
    /**
     * The same requester both asks in pickAvatar and receives the answer in
     * onRequestPermissionsResult, which lets the callback passed in pickAvatar fire.
     */
    private val permissionHelper = PermissionRequester()
    override val layoutId: Int
        get() = R.layout.wall_account_fragment_v2

    override val isTopLevel: Boolean
        get() = false

    /**
     * Read once, on first access; missing arguments or a missing key give false.
     */
    private val requestFriendshipOnStart: Boolean by lazy {
        arguments?.getBoolean("REQUEST_FRIENDSHIP_ON_START") ?: false
    }

    /**
     * The argument holds a WallType constant name; without it the wall falls back to ACCOUNT, and
     * a name that matches no constant makes valueOf throw IllegalArgumentException on first
     * access.
     */
    override val wallType: WallType by lazy { WallType.valueOf(arguments?.getString("WALL_TYPE") ?: WallType.ACCOUNT.name) }

    /**
     * Resets the overlay in the same way hideLoader does, then adds a long toast.
     */
    fun showLoadError() {
        requireView().findViewById<RelativeLayout>(ViewIds.uploadProgressLayout).visibility = View.GONE
        requireView().findViewById<CircleProgressBar>(ViewIds.uploadProgressBar).progress = 0
        Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show()
    }

    private fun hideLoader() {
        requireView().findViewById<RelativeLayout>(ViewIds.uploadProgressLayout).visibility = View.GONE
        requireView().findViewById<CircleProgressBar>(ViewIds.uploadProgressBar).progress = 0
    }

    /**
     * With progress 40 the overlay is shown and the bar is set to 40; with 0 or a negative value
     * the overlay is hidden, but the bar still takes that value.
     */
    private fun setLoaderProgress(progress: Int) {
        if (progress > 0) {
            requireView().findViewById<RelativeLayout>(ViewIds.uploadProgressLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.uploadProgressLayout).visibility = View.GONE
        }
        requireView().findViewById<CircleProgressBar>(ViewIds.uploadProgressBar).progress = progress
    }

    private fun showBadgeDialog(badge: BadgeData) {
        // The wall is scrolled to its top before the badge dialog opens over it.
        requireView().findViewById<DiscipleRecyclerView>(ViewIds.wallRecyclerView).scrollToPosition(0)
        BadgeDialog.create(this, badge).show()
    }

    private fun showNotificationsDialog(displayName: String) {
        // Only the positive button has an action here, which opens the system notification
        // preferences.
        DialogUtils.showDialog(requireActivity(),
            getString(R.string.fm_enable_notifications_dialog_title),
            getString(R.string.fm_enable_notifications_dialog, displayName),
            getString(R.string.enable),
            getString(R.string.cancel_button),
            { _, _ ->
                NavigationHandler.create(requireActivity()).openNotificationPreferences()
            })
    }

    private fun showToast(message: String) {
        // If createDialog gives null, the method returns and nothing is shown; otherwise both
        // colors are read from the activity's custom theme by key.
        val helper = this@AccountWallFragmentV2.createDialog() ?: return
        helper.showHtmlWithClose(
            requireView(),
            message,
            getCustomThemeFromActivity(requireActivity()).getColor("post_tint"),
            getCustomThemeFromActivity(requireActivity()).getColor("post_background")
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results carrying the CHANGE_AVATAR ordinal are handled, which matches
        // the request code used in pickAvatar; every other result goes only to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PickRequestCode.CHANGE_AVATAR.ordinal) {
                // The cast throws ClassCastException when the view model is not a
                // GroupDetailViewModel.
                val vm = viewModel as GroupDetailViewModel
                imageUploadHelper.onActivityResult(requestCode, resultCode, data, true, vm::uploadAvatar)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(null, requireActivity(), requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        val vm = viewModel as GroupDetailViewModel
        // Because this runs on every resume, returning from the editor or from settings reloads
        // the account.
        vm.loadCachedAccount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = viewModel as GroupDetailViewModel
        // Each subscription passes this fragment, LifecycleScope.VIEW and vm.messagePipe, and they
        // are made here because the handlers call requireView(), which throws while no view
        // exists.
        subscribeKFunction(this, LifecycleScope.VIEW, vm.messageUserSubject, this::openFollowings, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.profileOpenSubject, this::openFollowers, vm.messagePipe)
        subscribeToSubject(this, LifecycleScope.VIEW, vm.accountClickSubject, { pickAvatar() }, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.customFieldValueSubject, this::openUrlIcon, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.uploadProgressSubject, this::setLoaderProgress, vm.messagePipe)
        // The emitted bitmap is ignored; its arrival only clears the loader.
        subscribeToSubject(this, LifecycleScope.VIEW, vm.avatarBitmapSubject, { hideLoader() }, vm.messagePipe)
        subscribeToSubject(this, LifecycleScope.VIEW, vm.errorSubject, { showLoadError() }, vm.messagePipe)
        subscribeToSubject(this, LifecycleScope.VIEW, vm.errorSubject, { showLoadError() }, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.conversationSubject, this::openConversation, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.customFieldUpdateSubject, this::openMembersDirectory, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.titleSubject, this::showToast, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.descriptionSubject, this::showNotificationsDialog, vm.messagePipe)
        subscribeToSubject(this, LifecycleScope.VIEW, vm.urlSubject, { openSettingsScreen() }, vm.messagePipe)
        subscribeKFunction(this, LifecycleScope.VIEW, vm.badgeClickSubject, this::showBadgeDialog, vm.messagePipe)
        // Both buttons are looked up in the activity, not in this fragment's view; if either is
        // absent, no click is bound.
        activity?.findViewById<View>(R.id.settings_button)?.bind { signOut() }
        // The custom fields and values are read at click time, so the editor gets the model's
        // current lists.
        activity?.findViewById<View>(R.id.edit_profile_button)?.bind { openCustomFieldsEditor(vm.getCurrentCustomFields(), vm.getCurrentCustomValues()) }
        // Only a friend's profile can act on the request passed in the arguments
        if (requestFriendshipOnStart && vm is FriendProfileViewModel) {
            // This runs on every view creation while the argument stays true, so a recreated view
            // sends the request again.
            vm.sendMessageRequest()
        }
    }

    private fun pickAvatar() {
        // The chooser opens only after requestPermissions reports success.
        imageUploadHelper.requestPermissions(permissionHelper, object : PermissionCallback {
            override fun onSuccess() {
                // Let the user choose an image in any of the accepted formats
                val intent = Intent()
                // The wildcard type together with EXTRA_MIME_TYPES restricts the picker to the
                // listed image types; the result comes back through onActivityResult under
                // CHANGE_AVATAR.
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/x-ms-bmp", "image/gif", "image/jpeg", "image/png", "image/webp", "image/bmp"))
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PickRequestCode.CHANGE_AVATAR.ordinal)
            }

            override fun onDenied() {}
        })
    }

    private fun openMembersDirectory(t: Pair<String, String>) {
        // The filter field is set first, and navigation happens only if that succeeds; a failure
        // goes to Sentry and the screen stays put, while the subscription is kept in trash.
        trash.add(filtersDataSource.setFieldValue(t.first, t.second).subscribe({ NavigationHandler.create(requireActivity()).openMembersDirectory() }, { Sentry.captureException(it) }))
    }

    private fun openConversation(conversation: Conversation) {
        NavigationHandler.create(requireActivity()).openConversation(conversation.id.toLong())
    }

    private fun openCustomFieldsEditor(customFields: ArrayList<CustomUserField>, customValues: ArrayList<CustomValue>) {
        NavigationHandler.create(requireActivity()).openEditAccount(customValues, customFields)
    }

    private fun openFollowers(t: Pair<String, String>) {
        // t.first is parsed as the id, so "42" becomes 42, and a non-numeric string throws
        // NumberFormatException.
        NavigationHandler.create(requireActivity()).openFriendsPager(t.first.toLong(), t.second, FriendsListType.FOLLOWERS)
    }

    private fun openFollowings(t: Pair<String, String>) {
        NavigationHandler.create(requireActivity()).openFriendsPager(t.first.toLong(), t.second, FriendsListType.FOLLOWING)
    }

    private fun openSettingsScreen() {
        NavigationHandler.create(requireActivity()).openAccountSettings()
    }

    private fun signOut() {
        NavigationHandler.create(requireActivity()).openSettings()
    }

    private fun openUrlIcon(url: String) {
        // Only the url changes between calls; every other positional argument is fixed.
        NavigationHandler.create(requireActivity()).openWebView(
                url, false, false, false, false, false, "",
                true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The nested EntryPoint extends AccountWallFragmentBase rather than this class directly; its
     * onDestroyView only delegates to super.
     */
    class EntryPoint : AccountWallFragmentBase() {

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
