/*
 * Shows the user's conversation list in a recycler view and turns view-model results into
 * navigation. onViewCreated attaches the adapter and subscribes to the view model's live data, and
 * onResume then calls onReload, which asks the view model to load conversations and friends.
 * Results come back through the observers: list states feed the adapter and the empty-state
 * layout, single-use events open or create chats, and errors clear or redraw the list. The
 * floating button and the empty-state label share one click listener, which is rebuilt each time
 * the friends list arrives.
 */
package uk.co.valroro.domain.messages

import account.AccountRepository
import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import app.ui.attrs.getCustomThemeFromContext
import app.events2.SingleUseEvent
import app.fragment.getFloatingButton
import javax.inject.Provider
import messaging.HiltConversationsBaseFragment as BaseFragment
import messaging.ConversationListAdapter
import app.media.NavigationHandler
import app.pagelist.ListState
import app.ui.share.ScreenConfig
import clicks.bind
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory
import app.ui3.setGone

class ConversationsFragment : BaseFragment() {

    /**
     * Must be set before viewModel is first read, because the lazy factory calls its get to build
     * the view model.
     */
    lateinit var viewModelProvider: Provider<ViewModelMessages>

    lateinit var accountRepository: AccountRepository

    /**
     * Row clicks mark the conversation read and open it. The second callback receives a friend
     * item with an action code, which onRequestClicked handles.
     */
    private val conversationsAdapter: ConversationListAdapter =
        ConversationListAdapter({ conversation, _ -> markReadAndOpen(conversation) }, ::onRequestClicked)

    /**
     * Built on first access through viewModelProvider. After that, ViewModelProvider returns the
     * same instance for this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))[ViewModelMessages::class.java]
    }

    private lateinit var noConversationsLayout: View
    private lateinit var emptyMessagesStartConversation: View

    /**
     * Null until onViewCreated finds a floating button, so onResume and the click binding reach it
     * only through safe calls.
     */
    private var addFriendButton: View? = null

    override fun getLayoutResId(): Int = R.layout.fragment_fm_conversations

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isHomeEnabled(): Boolean = true

    override fun getScreenConfig(): ScreenConfig {
        // Falls back to true when there is no activity or it is not a MainActivity. Inside
        // MainActivity the back button shows only with a non-empty back stack, so a backStackCount
        // of 0 gives false.
        val showBackButton = activity
            ?.takeIf { it is MainActivity }
            ?.let { (it as MainActivity).backStackCount > 0 }
            ?: true

        return ScreenConfig.create(requireContext(), showBackButton)
    }

    override fun onLoadMore() {
        // Skips the request while the adapter reports paging, so repeated scroll callbacks don't
        // pile up load-more calls.
        if (conversationsAdapter.isPaging()) {
            return
        }
        viewModel.loadMoreConversations()
    }

    override fun onReload() {
        super.onReload()

        viewModel.loadConversations()
        viewModel.loadFriends()
    }

    override fun onResume() {
        super.onResume()

        addFriendButton?.visibility = View.VISIBLE
        configureToolbar()
        // Reloads on every resume, so returning to this screen refreshes both conversations and
        // friends.
        onReload()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun markReadAndOpen(conversation: Conversation) {
        conversation.markAsRead()
        // Redraws every row so the read state set by markAsRead shows before the chat opens.
        conversationsAdapter.notifyDataSetChanged()

        NavigationHandler.create(requireActivity())
            .openChat(conversation.id.toLong(), conversation.othersText.toString())
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noConversationsLayout = view.findViewById(R.id.no_conversations_layout)
        emptyMessagesStartConversation = view.findViewById(R.id.label_send_message)

        // Passes the current account id, if there is one, to setSearchQuery. With no account the
        // call is skipped.
        accountRepository.getCurrentAccount()
            ?.id
            ?.let { conversationsAdapter.setSearchQuery(it) }

        recyclerView?.let {
            it.adapter = conversationsAdapter
        }

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onViewCreated.
        viewModel.conversationList.observe(viewLifecycleOwner) { onConversationsStateChanged(it) }
        viewModel.conversationsErrors.observe(viewLifecycleOwner) { onConversationsError(it) }
        viewModel.conversationIdByFriend.observe(viewLifecycleOwner) { onUnreadCountChanged(it) }
        viewModel.newConversation.observe(viewLifecycleOwner) { onConversationOpenRequested(it) }
        viewModel.conversationIdByUser.observe(viewLifecycleOwner) { onRefreshRequested(it) }
        viewModel.friends.observe(viewLifecycleOwner) { bindStartConversationClick(it) }
        viewModel.friendErrors.observe(viewLifecycleOwner) { onFriendsError(it) }
        viewModel.userErrors.observe(viewLifecycleOwner) { onRequestsError(it) }

        addFriendButton = getFloatingButton()?.apply {
            visibility = View.VISIBLE
            setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.add_friend_bubble, null))
        }
    }

    private fun onConversationsStateChanged(listState: ListState<*>) {
        conversationsAdapter.submitList(listState)

        // Only Refreshing states update the paging flag and the empty layout. Every other state
        // just goes to the adapter.
        if (listState !is ListState.Refreshing) return

        conversationsAdapter.setHasMore(!viewModel.hasConversations())
        noConversationsLayout.visibility =
            if (conversationsAdapter.itemCount == 0) View.VISIBLE else View.GONE

        setTouchInterceptionEnabled(false)
        // Runs after the itemCount check, so the final visibility depends on whether the refreshed
        // state holds any items.
        noConversationsLayout.setGone(listState.items.isNotEmpty())
    }

    private fun bindStartConversationClick(listState: ListState<*>) {
        // The choice is made at click time against the captured state. An empty friends list shows
        // the tutorial dialog; otherwise a new conversation opens from the clicked view's centre.
        val clickListener = View.OnClickListener {
            if (listState.items.isEmpty()) {
                showTutorialDialog()
            } else {
                showNewConversationAt(it)
            }
        }

        addFriendButton?.setOnClickListener(clickListener)
        emptyMessagesStartConversation.setOnClickListener(clickListener)
    }

    private fun showNewConversationAt(view: View) {
        // Centre in the parent's coordinates: a view at x 100 with width 40 gives 120.
        val xy = view.x + view.width / 2 to view.y + view.height / 2

        NavigationHandler.create(requireActivity())
            .openNewConversation(xy.first.toInt(), xy.second.toInt())
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onFriendsError(error: BasicError) {
        conversationsAdapter.notifyDataSetChanged()
    }

    private fun onUnreadCountChanged(event: SingleUseEvent<Long>) {
        val whisperId = event.getContentIfNotHandled() ?: return

        // The same id is both the only member id and, as text, the request id, so 42 becomes ids
        // [42] and requestId "42".
        viewModel.createConversationFromRequest(
            ids = listOf(whisperId),
            requestId = whisperId.toString()
        )
    }

    private fun onConversationOpenRequested(event: SingleUseEvent<Pair<Conversation, String?>>?) {
        val (conversation, unknownWhisperId) = event?.getContentIfNotHandled() ?: return

        // If a listed conversation matches the second value, it is deleted before the chat opens.
        val conversationById = conversationsAdapter.findItemById(unknownWhisperId)
        conversationById?.let { viewModel.deleteConversation(it) }

        NavigationHandler.create(requireActivity())
            .openChat(conversation.id.toLong(), conversation.othersText.toString())
    }

    private fun onRefreshRequested(event: SingleUseEvent<Long>) {
        // Only the presence of content matters. The id itself is ignored, and a full reload
        // follows.
        event.getContentIfNotHandled() ?: return

        onReload()
    }

    // Action codes are reported by the conversation list adapter.
    private fun onRequestClicked(item: Friend, action: Int) {
        // Codes other than 2, 3 and 4 do nothing.
        when (action) {
            2 -> viewModel.loadConversationForFriend(item.id)
            3 -> viewModel.loadConversationForUser(item.id)
            4 ->
                NavigationHandler.create(requireActivity()).startFriendAccountActivity(item.id.toLong())
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onRequestsError(error: BasicError) {
        conversationsAdapter.notifyDataSetChanged()
    }

    private fun onConversationsError(error: BasicError) {
        // The empty Refreshing state goes straight to the adapter, so the empty layout and paging
        // flag set in onConversationsStateChanged keep their previous values.
        conversationsAdapter.submitList(ListState.Refreshing(emptyList()))
        setTouchInterceptionEnabled(false)
    }

    private fun showTutorialDialog() {
        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_messages_tutorial, null)

        val alert = AlertDialog.Builder(requireActivity())
            .setView(dialogView)
            .create()

        dialogView.findViewById<View>(R.id.close_btn)
            .bind { alert.dismiss() }

        alert.show()

        // The tint is applied after show, to the window's decor background. If the window, decor
        // view or background is missing, the tint is skipped.
        val backgroundColor = requireContext().getCustomThemeFromContext().getColor("post_background")
        val filter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
        alert.window?.decorView?.background?.colorFilter = filter
    }
}
