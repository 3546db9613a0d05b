/*
 * Shows one of several member lists, with the list kind and target id taken from fragment
 * arguments. onCreate reads the Bundle built by createArguments, then onReload picks a
 * MembersViewModel loader by ListType. onCreateView attaches the adapter and observes
 * viewModel.items, feeding each list to the adapter as a refreshing state. Row clicks return
 * through elementClicked, which maps an action code to profile navigation or a view-model call.
 * The message pipe is bound to the view model so its messages show in the activity's
 * error_snackbar view.
 */
package uk.co.valroro.domain.members.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.fragment.ListFragment
import app.members.MembersGateway
import app.members2.MemberListAdapter
import app.members2.MemberListItem as MemberListEntry
import app.members2.MembersViewModel
import app.media.NavigationHandler
import app.pagelist.ListState
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import javax.inject.Provider
import messagepipe.MessagePipeObserverFactory
import javax.inject.Inject
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import uk.co.valroro.odins.R
import events.EventBus
import friendrequest.FriendRequestsRepository

abstract class MembersFragment : ListFragment() {

    @Inject
    lateinit var membersGateway: MembersGateway

    @Inject
    lateinit var friendRequestsRepository: FriendRequestsRepository

    @Inject
    lateinit var eventBus: EventBus

    @Inject
    lateinit var appRepository: AppRepository

    /**
     * Built on first use in onCreateView; if the activity has no error_snackbar view, null is
     * passed on.
     */
    private val messagePipe: MessagePipeHandlerObserver by lazy {
        MessagePipeObserverFactory.create(this, null, activity?.findViewById(R.id.error_snackbar))
    }

    @Inject
    lateinit var viewModelProvider: Provider<MembersViewModel>

    /**
     * First touched by onReload inside onCreate, so viewModelProvider must already be injected by
     * then.
     */
    val viewModel: MembersViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(MembersViewModel::class.java)
    }
    /**
     * The messaging feature flag is read once, when the adapter is first built, and elementClicked
     * is handed in as the row callback.
     */
    val adapter: MemberListAdapter by lazy {
        MemberListAdapter(appRepository.appFeatures().friendsAndMessagingEnabled(), ::elementClicked)
    }

    var sectionTitle: String? = null
    var groupId = ""
    private var groupName = ""
    /**
     * Bundle.getLong gives 0 when the key is absent, so this is 0 rather than null after onCreate
     * with arguments.
     */
    var userId: Long? = 0L
    var listType = ListType.GROUP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            groupId = it.getString(ARG_ID) ?: ""
            // The type travels as an ordinal, e.g. 1 gives REQUESTS; a missing key reads as 0,
            // which is GROUP.
            listType = ListType.values()[it.getInt(ARG_TYPE)]
            userId = it.getLong(ARG_USER_ID)
            sectionTitle = it.getString(ARG_SECTION_TITLE)
        }
        // Loading starts before any view exists; results are picked up later by the items observer
        // set in onCreateView.
        onReload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        recyclerView?.adapter = adapter

        // Tied to the view lifecycle so the observer goes away with the view; null lists are
        // skipped.
        viewModel.items.observe(viewLifecycleOwner, Observer {
            it?.let {
                showMembers(ListState.Refreshing(it))
            }
        })

        messagePipe.observePipe(this, viewModel)

        return view
    }

    /**
     * Codes come from the adapter; any code not matched here, such as 3, does nothing.
     */
    private fun elementClicked(item: MemberListEntry, clickedAction: Int) {
        when (clickedAction) {
            ACTION_FRIEND_INFO -> openMemberProfile(item)
            ACTION_ADMIN_APPROVE -> viewModel.acceptGroupMember(groupId, item)
            ACTION_ADMIN_DECLINE -> viewModel.declineGroupMember(groupId, item)
            ACTION_CLOSE -> viewModel.cancelFriendRequest(item)
        }
    }

    /**
     * Only member and membership-request rows open a profile; other row kinds are ignored.
     */
    fun openMemberProfile(item: MemberListEntry) {
        if (item is MemberListEntry.MemberItem) {
            openFriendProfile(item.friend)
        } else if (item is MemberListEntry.MemberRequestItem) {
            openFriendProfile(item.membershipRequest.user)
        }
    }

    fun showMembers(items: ListState<MemberListEntry>) {
        adapter.submitState(items)
        // Every delivered list stops the swipe-refresh spinner, whichever load produced it.
        swipeRefresh?.isRefreshing = false
    }

    override fun onReload() {
        when (listType) {
            ListType.GROUP -> viewModel.loadGroupFriends(groupId)
            ListType.REQUESTS -> viewModel.loadGroupRequests(groupId)
            ListType.APP_NEW -> viewModel.loadFriends()
            ListType.LIKES -> viewModel.loadPostLikes(groupId)
            ListType.EVENT -> viewModel.loadEventFriends(groupId)
            ListType.GROUP_NEW -> viewModel.loadGroupMemberList(groupId)
            ListType.ADMINS -> viewModel.loadGroupMembers(groupId)
            else -> Unit
        }
    }

    /**
     * Only REQUESTS pages through its own loader; every other type, including LIKES and EVENT,
     * asks for the next page of friends.
     */
    override fun onLoadMore() {
        when (listType) {
            ListType.REQUESTS -> viewModel.loadNextGroupRequests(groupId)
            else -> viewModel.loadNextFriends()
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_group_info_members

    override fun getLayoutMode(): Int =
        View.GONE

    override fun getScreenConfig(): ScreenConfig =
        ScreenConfig.withTitle(sectionTitle.orEmpty())

    fun openFriendProfile(friend: Friend) {
         // The friend id is converted to Long, and the viewing userId from the arguments goes with
         // it.
         NavigationHandler.create(requireActivity()).navigateToAccountById(friend.id.toLong(), userId)
    }

    class EntryPoint : MembersFragmentBase()

    /**
     * Stored by ordinal in arguments, so reordering these values changes which list an existing
     * Bundle opens.
     */
    enum class ListType { GROUP, REQUESTS, EVENT, LIKES, APP_NEW, GROUP_NEW, ADMINS }

    companion object {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_NAME = "ARG_NAME"
        private const val ARG_USER_ID = "ARG_USER_ID"
        private const val ARG_TYPE = "ARG_TYPE"
        private const val ARG_SECTION_TITLE = "ARG_SECTION_TITLE"

        const val ACTION_FRIEND_INFO = 0
        private const val ACTION_ADMIN_APPROVE = 1
        private const val ACTION_ADMIN_DECLINE = 2
        private const val ACTION_CLOSE = 4

        /**
         * Must stay in step with onCreate, which reads these same keys and turns the stored
         * ordinal back into a ListType.
         */
        fun createArguments(id: String, name: String?, userId: Long, type: ListType, sectionTitle: String?): Bundle {
            val b = Bundle()
            b.putString(ARG_ID, id)
            b.putString(ARG_NAME, name)
            b.putLong(ARG_USER_ID, userId)
            b.putInt(ARG_TYPE, type.ordinal)
            b.putString(ARG_SECTION_TITLE, sectionTitle)
            return b
        }
    }
}
