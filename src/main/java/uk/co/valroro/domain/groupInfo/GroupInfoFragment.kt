/*
 * Shows one group's description, membership type, three member cards and one membership action
 * button (join, request to join, cancel, leave or a loading state). The group comes from the
 * fragment arguments when the view is created and is reloaded by key on every resume. View model
 * results arrive as LiveData and are handled by methods that change the held group's
 * membershipStatus in place and then call updateViews, which picks the visible button. Avatar
 * click events set member-search filters through filtersDataSource and open the members directory
 * once that succeeds. updateViews uses lateinit views, so it can only run after onCreateView has
 * assigned them.
 */
package uk.co.valroro.domain.groupInfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import account.AccountRepository
import app.di.AppConnectivity
import app.dialog.showFragmentDialog
import app.events2.observeEvent
import app.fragment.BaseFragment
import app.logging2.reportException
import app.media.NavigationHandler
import app.members.search.SearchFilterManager
import app.ui.LambdaViewModelFactory
import app.ui.attrs.getCustomThemeFromFragment
import app.ui.share.ScreenConfig
import io.sentry.Sentry
import java.io.IOException
import javax.inject.Inject
import javax.inject.Provider as InstanceProvider
import members2.MembersListItem as MemberListItem
import members2.MembersWidgetViewModel
import groupmembers.GroupMembersViewModel
import redirect.Connectivity
import io.reactivex.Completable as CompletableTask
import io.reactivex.disposables.CompositeDisposable as SubscriptionBag
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.localizedValue
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.domain.members.list.MembersFragment
import uk.co.valroro.odins.R
import uk.co.valroro.widgets.wall.members.MembersCardWidget

abstract class GroupInfoFragment : BaseFragment() {

    /**
     * clear() disposes any pending filter calls but keeps the bag usable, so the next onCreateView
     * can add to it again. A call finishing after the view is gone therefore never navigates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables2.clear()
    }

    /**
     * The key of the parsed group is preferred over ARG_GROUP_KEY. With neither present nothing is
     * loaded and updateViews never runs.
     */
    override fun onResume() {
        super.onResume()
        val groupKey = group?.key ?: this.groupKey
        if (groupKey != null) {
            viewModel.loadGroup(groupKey)
        }
    }

    @Inject lateinit var filtersDataSource: SearchFilterManager

    @Inject lateinit var viewModelProvider: InstanceProvider<GroupMembersViewModel>
    /**
     * Scoped to the fragment rather than the view, so one instance survives view recreation. The
     * injected provider is asked for a new instance only when none exists for this fragment yet.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(GroupMembersViewModel::class.java)
    }

    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var appRepository: AppRepository
    @Inject lateinit var appConnectivityError: AppConnectivity
    @Inject lateinit var navigationHandler: NavigationHandler

    private var useCloseButton = true

    private lateinit var groupInfoButtonJoin: View
    private lateinit var groupInfoButtonRequestJoin: View
    private lateinit var groupInfoButtonCancel: View
    private lateinit var groupInfoButtonLeave: View
    private lateinit var groupInfoButtonLoading: View
    private lateinit var progressBar: View
    private lateinit var contentContainer: View

    private lateinit var groupAdmins: MembersCardWidget
    private lateinit var groupNewMembers: MembersCardWidget
    private lateinit var groupMembers: MembersCardWidget

    /**
     * Mutable copy whose membershipStatus the result handlers overwrite in place before each
     * redraw.
     */
    private var group: Group? = null
    private var groupKey: String? = null

    private val disposables2 = SubscriptionBag()

    /**
     * Set only after leaving a non-secret group. It changes what canExit does.
     */
    private var leaveOnBackPressed = false

    /**
     * After a leave on this screen, and while the held group is still NOT_MEMBER, back calls
     * navigateUp twice and reports the exit as handled. In every other case the base class
     * decides.
     */
    override fun canExit(): Boolean {
        if (leaveOnBackPressed) {
            if (group?.membershipStatus == UserMembership.NOT_MEMBER) {
                navigationHandler.navigateUp()
                navigationHandler.navigateUp()
                return true
            }
        }
        return super.canExit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.activity_group_info, container, false)

        // These keys must match createArguments, which writes ARG_GROUP and ARG_USE_CLOSE_BUTTON
        // but never ARG_GROUP_KEY.
        group = arguments?.getParcelable("ARG_GROUP")
        groupKey = arguments?.getString("ARG_GROUP_KEY")

        // Bundle.getBoolean returns false for a missing key, so the true fallback applies only
        // when there are no arguments at all.
        useCloseButton = arguments?.getBoolean("ARG_USE_CLOSE_BUTTON") ?: true

        rootView.apply {
            groupInfoButtonJoin = findViewById(R.id.group_info_button_join)
            groupInfoButtonRequestJoin = findViewById(R.id.group_info_button_request_to_join)
            groupInfoButtonCancel = findViewById(R.id.group_info_button_cancel)
            groupInfoButtonLeave = findViewById(R.id.group_info_button_leave)
            groupInfoButtonLoading = findViewById(R.id.group_info_button_loading)
            progressBar = findViewById(R.id.info_progress_bar)
            contentContainer = findViewById(R.id.info_content_container)
            extraInfoView = findViewById(R.id.group_info_extra_info)
            descriptionView = findViewById(R.id.group_description)

            groupAdmins = findViewById<MembersCardWidget>(R.id.groupAdmins)
            groupNewMembers = findViewById<MembersCardWidget>(R.id.groupNewMembers)
            groupMembers = findViewById<MembersCardWidget>(R.id.groupMembers)

            groupInfoButtonCancel.setOnClickListener { onCancelClick(it) }
            groupInfoButtonRequestJoin.setOnClickListener { onRequestJoinClick(it) }
            groupInfoButtonJoin.setOnClickListener { onJoinClick(it) }
            groupInfoButtonLeave.setOnClickListener { onLeaveClick(it) }

            // All three cards use the same three theme keys. The theme is looked up again for each
            // setter call.
            groupAdmins.setTitleTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_text"))
            groupAdmins.setSeeAllTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_tint"))
            groupAdmins.setUsernameColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_detail"))

            groupNewMembers.setTitleTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_text"))
            groupNewMembers.setSeeAllTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_tint"))
            groupNewMembers.setUsernameColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_detail"))

            groupMembers.setTitleTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_text"))
            groupMembers.setSeeAllTextColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_tint"))
            groupMembers.setUsernameColor(getCustomThemeFromFragment(this@GroupInfoFragment).getColor("post_detail"))

            // Observers are bound to viewLifecycleOwner, so they detach in onDestroyView and are
            // registered once more on the next onCreateView without piling up.
            viewModel.apply {

                group.observe(viewLifecycleOwner) { group -> onGroupLoaded(group) }
                leftGroupKey.observe(viewLifecycleOwner) { groupKey -> onLeaveGroupResult(groupKey) }
                joinedGroup.observe(viewLifecycleOwner) { result -> onGroupJoinResult(result) }
                // A cancelled membership request is handled like a leave: the status becomes
                // NOT_MEMBER. A closeRequested value is treated as a failure.
                cancelledGroupKey.observe(viewLifecycleOwner) { result -> onLeaveSuccess(result) }
                closeRequested.observe(viewLifecycleOwner) { error -> onLeaveError(error) }
                adminsList.observe(viewLifecycleOwner) { model -> onAdminsUpdated(rootView, model) }
                newMembersList.observe(viewLifecycleOwner) { model -> onNewMembersUpdated(rootView, model) }
                membersList.observe(viewLifecycleOwner) { model -> onMembersUpdated(rootView, model) }

                groupAvatarClicks.observeEvent(viewLifecycleOwner) { loadGroupMembers() }
                memberAvatarClicks.observeEvent(viewLifecycleOwner) { model -> loadMembersPage(model) }
                // The clicked value is parsed with toLong, which throws NumberFormatException if
                // it is not numeric. It also throws if there is no current account.
                avatarUrlClicks.observeEvent(viewLifecycleOwner) { avatarUrl ->
                    navigationHandler.navigateToAccount(avatarUrl.toLong(), accountRepository.getCurrentAccount()!!.id.toLong())
                }
            }
        }

        // Draws at once only when a parcelable group was passed. A screen opened by key alone
        // waits for onGroupLoaded after onResume.
        if (group != null) {
            updateViews()
        }

        return rootView
    }

    override fun getLayoutMode(): Int = View.GONE

    /**
     * The title is an empty string while no group is held.
     */
    override fun getScreenConfig(): ScreenConfig = ScreenConfig.create(group?.name ?: "", useCloseButton)

    /**
     * Each show* method calls this first, so it leaves exactly one action button visible.
     */
    private fun hideAllButtons() {
        groupInfoButtonLeave.visibility = View.GONE
        groupInfoButtonCancel.visibility = View.GONE
        groupInfoButtonRequestJoin.visibility = View.GONE
        groupInfoButtonJoin.visibility = View.GONE
        groupInfoButtonLoading.visibility = View.GONE
    }

    private fun showLeaveButton() {
        hideAllButtons()
        groupInfoButtonLeave.visibility = View.VISIBLE
    }

    private fun showLeaveGroupWarning() {
        // Without a key the problem is reported and no dialog is shown.
        val groupKey = group?.key ?: return run {
            reportException(GroupInfoFragment::class, IllegalStateException("Trying to leave a group, but group key was null."))
        }

        showFragmentDialog("GroupInfoFragment#showLeaveGroupWarning") {
            message = getString(R.string.leave_group_dialog_warning)
            setPositiveText(getString(R.string.ok_button))
            setNegativeText(getString(R.string.cancel_button))

            // Only the positive choice starts the leave. Its outcome comes back through
            // leftGroupKey or closeRequested.
            setPositiveListener {
                showLoadingButton()
                viewModel.leaveGroup(groupKey)
            }
        }.show()
    }

    /**
     * When offline the buttons stay as they are, but callers still send their request to the view
     * model.
     */
    private fun showLoadingButton() {
        if (Connectivity.Util.isOnline(requireActivity())) {
            hideAllButtons()
            groupInfoButtonLoading.visibility = View.VISIBLE
        }
    }

    private fun showRequestJoinButton() {
        hideAllButtons()
        groupInfoButtonRequestJoin.visibility = View.VISIBLE
    }

    /**
     * group?.key!! throws NullPointerException if no group is held.
     */
    private fun onCancelClick(view: View) {
        showLoadingButton()
        viewModel.cancelMembership(group?.key!!)
    }

    private fun onJoinClick(view: View) {
        showLoadingButton()
        viewModel.joinGroup(group?.key!!)
    }

    /**
     * Uses the same joinGroup call as a direct join. onGroupJoinResult tells the two apart by
     * membershipType.
     */
    private fun onRequestJoinClick(view: View) {
        showLoadingButton()
        viewModel.joinGroup(group?.key!!)
    }

    private fun onLeaveClick(view: View) {
        showLeaveGroupWarning()
    }

    private fun onLeaveSuccess(groupKey: String) {
        group?.membershipStatus = UserMembership.NOT_MEMBER
        updateViews()
    }

    /**
     * Redraws from the stored group, so the loading button is replaced by the button that matches
     * the unchanged membership status.
     */
    private fun onLeaveError(error: Boolean?) {
        appConnectivityError.handleError(IOException())
        updateViews()
    }

    /**
     * The card becomes visible on the first model and is rebound with each new one. It is looked
     * up by id on the root view each time.
     */
    private fun onAdminsUpdated(rootView: View, model: MembersWidgetViewModel) {
        rootView.findViewById<MembersCardWidget>(R.id.groupAdmins).visibility = View.VISIBLE
        val admins = rootView.findViewById<MembersCardWidget>(R.id.groupAdmins)
        admins.bind(viewLifecycleOwner, model)
    }

    private fun onNewMembersUpdated(rootView: View, model: MembersWidgetViewModel) {
        rootView.findViewById<MembersCardWidget>(R.id.groupNewMembers).visibility = View.VISIBLE
        val newMembers = rootView.findViewById<MembersCardWidget>(R.id.groupNewMembers)
        newMembers.bind(viewLifecycleOwner, model)
    }

    private fun onMembersUpdated(rootView: View, model: MembersWidgetViewModel) {
        rootView.findViewById<MembersCardWidget>(R.id.groupMembers).visibility = View.VISIBLE
        val members = rootView.findViewById<MembersCardWidget>(R.id.groupMembers)
        members.bind(viewLifecycleOwner, model)
    }

    private lateinit var extraInfoView: TextView

    private lateinit var descriptionView: TextView

    /**
     * A null group is ignored, so the last shown group stays on screen.
     */
    private fun onGroupLoaded(group: Group?) {
        if (group != null) {
            this.group = group
            updateViews()
        }
    }

    /**
     * A secret group opens the warning screen and leaves the buttons untouched. Any other group is
     * marked NOT_MEMBER, redrawn, and arms the double navigate-up in canExit.
     */
    private fun onLeaveGroupResult(leftGroupKey: String) {
        if (group?.membershipType == MembershipType.SECRET) {
            navigationHandler.openSecretGroupWarning(clearTop = false)
        } else {
            group?.membershipStatus = UserMembership.NOT_MEMBER
            updateViews()
            leaveOnBackPressed = true
        }
    }

    /**
     * A PRIVATE group becomes REQUESTED and the cancel button is shown. Any other type becomes
     * MEMBER, then the screen navigates up and opens group info again for result.key.
     */
    private fun onGroupJoinResult(result: Group?) {
        if (result != null) {
            group = result
            if (result.membershipType == MembershipType.PRIVATE) {
                result.membershipStatus = UserMembership.REQUESTED
                updateViews()
            } else {
                result.membershipStatus = UserMembership.MEMBER
                updateViews()
                navigationHandler.navigateUp()
                navigationHandler.openGroupInfo(result.key)
            }
        }
    }

    /**
     * Sets the group-admin filter for this group and then opens the members directory. On error
     * the exception goes to Sentry and no navigation happens.
     */
    private fun loadGroupMembers() {
        val groupKey = group?.key
        if (groupKey != null) {
            disposables2.add(
                filtersDataSource.markGroupAdmin(groupKey)
                    .subscribe({ onLoadMembersRetry() }, { error -> reportLoadError(error) })
            )
        }
    }

    private fun onLoadMembersRetry() {
        navigationHandler.openMembersDirectory()
    }

    private fun reportLoadError(error: Throwable) {
        Sentry.captureException(error)
    }

    /**
     * The GROUP_NEW list type sets the new-to-group filter, and every other list type selects the
     * whole group. Both open the members directory on success.
     */
    private fun loadMembersPage(model: MemberListItem) {
        val groupKey = group?.key

        if (groupKey != null) {

            val completable: CompletableTask
            if (model.listType == MembersFragment.ListType.GROUP_NEW) {
                completable = filtersDataSource.markNewToGroup(groupKey)
            } else {
                completable = filtersDataSource.selectGroup(groupKey)
            }

            disposables2.add(
                completable.subscribe({ onSubscribeRetry() }, { error -> reportError(error) })
            )
        }
    }

    private fun onSubscribeRetry() {
        navigationHandler.openMembersDirectory()
    }

    private fun reportError(error: Throwable) {
        Sentry.captureException(error)
    }

    /**
     * MEMBER shows the leave button unless the type is MANDATORY. NOT_MEMBER shows join for PUBLIC
     * and request-to-join for any other type, so PRIVATE with NOT_MEMBER gives the request button.
     * REQUESTED shows cancel, and a null status leaves the buttons unchanged.
     */
    private fun updateViews() {
        if (group != null) {
            setDescription(group?.description)
            // A null type is displayed as PUBLIC, but the when below reads the raw value. So a
            // null type with NOT_MEMBER still gets the request button.
            showMembershipType(group?.membershipType ?: MembershipType.PUBLIC)
            when (group?.membershipStatus) {
                UserMembership.MEMBER -> {
                    if (group?.membershipType != MembershipType.MANDATORY) {
                        showLeaveButton()
                    }
                }
                UserMembership.NOT_MEMBER -> {
                    if (group?.membershipType == MembershipType.PUBLIC) {
                        showJoinButton()
                    }
                    else {
                        showRequestJoinButton()
                    }
                }
                UserMembership.REQUESTED -> showCancelButton()
                null -> {}
            }
        }
        // The progress bar is hidden and the content shown even when no group is held.
        configureToolbar()
        progressBar.visibility = View.GONE
        contentContainer.visibility = View.VISIBLE
    }

    private fun setDescription(description: String?){
        descriptionView.text = description
    }

    private fun showMembershipType(type: MembershipType) {
        // The localized type name is inserted into the membership_type_group format string.
        val english = getString(type.localizedValue())
        val membershipTypeText = getString(R.string.membership_type_group, english)

        extraInfoView.text = membershipTypeText
        extraInfoView.visibility = View.VISIBLE
    }

    private fun showCancelButton() {
        hideAllButtons()
        groupInfoButtonCancel.visibility = View.VISIBLE
    }

    private fun showJoinButton() {
        hideAllButtons()
        groupInfoButtonJoin.visibility = View.VISIBLE
    }

    companion object {

        /**
         * No group key is written, so onResume takes the key from the parcelled group.
         */
        fun createArguments(group: Group, useCloseButton: Boolean): Bundle {
            return Bundle().apply {
                putParcelable("ARG_GROUP", group)
                putBoolean("ARG_USE_CLOSE_BUTTON", useCloseButton)
            }
        }
    }

    class EntryPoint : GroupInfoFragmentBase()
}
