/*
 * Shows one conversation as a reversed message list, with a message input and a row of participant
 * avatars. onCreate hands the conversation id from the arguments to ViewModelMessages, and onStart
 * asks it to reload. The conversation LiveData then drives bindConversation, which requests the
 * messages. The messages LiveData fills the adapter, toggles the empty layout and hides the
 * progress indicator. Party conversations also get an overflow popup for showing members or
 * leaving, and a successful leave navigates back to the messages screen.
 */
package uk.co.valroro.domain.messages

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.attrs.getCustomThemeFromActivity
import app.ui.attrs.getCustomThemeFromFragment
import app.dialog.showFragmentDialog
import app.events2.observeEvent
import app.fragment.ListFragment
import app.fragment.createDialog
import app.glide.ImageLoader
import javax.inject.Inject
import javax.inject.Provider
import messaging.ConversationMessageAdapter
import app.media.NavigationHandler
import app.pagelist.ListState
import popup.ItemPopup
import app.ui.share.ScreenConfig
import app.player.SnackbarHelper
import app.ui.LambdaViewModelFactory
import app.ui.ThemeColorProvider
import uk.co.valroro.activity.MainActivity
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.domain.input.MessageInputWidget
import uk.co.valroro.odins.R

abstract class ChatFragment2 : ListFragment(), ThemeColorProvider {
    private var messageInput: MessageInputWidget? = null
    /**
     * Created in onViewCreated, so onLoadMore or bindConversation running before the view exists
     * would throw on this lateinit.
     */
    internal lateinit var adapter: ConversationMessageAdapter
    // Id of the first message in the most recently loaded list
    private var firstMessageId = 0L
    /**
     * Set only by bindConversation; while it is null, consumeBackPress returns false and opens
     * nothing.
     */
    private var conversation : Conversation? = null
    @Inject
    lateinit var viewModelProvider: Provider<ViewModelMessages>

    private var avatarView: ImageView? = null
    private var secondAvatarView: ImageView? = null
    private var thirdAvatarView: ImageView? = null
    private var moreAvatarsText: TextView? = null
    private var emptyLayout: ViewGroup? = null
    private var progressContainer: ViewGroup? = null
    private var name = ""

    /**
     * Read from the arguments on every access; requireArguments throws when the fragment has none,
     * and getLong yields 0 when ID is absent.
     */
    private val conversationId: Long
        get() = requireArguments().getLong(ID_ARGUMENT)

    private fun bindViews(view: View) {
        avatarView = view.findViewById(R.id.avatar)
        secondAvatarView = view.findViewById(R.id.avatar2)
        thirdAvatarView = view.findViewById(R.id.avatar3)
        moreAvatarsText = view.findViewById(R.id.avatar_more)
        emptyLayout = view.findViewById(R.id.empty_layout)
        messageInput = view.findViewById(R.id.message_input_widget)
        progressContainer = view.findViewById(R.id.progressContainer)
    }

    private val navigator: NavigationHandler by lazy { NavigationHandler.create(requireActivity()) }
    /**
     * Scoped to this fragment and built from the injected provider, so injection must be done
     * before the first access in onCreate.
     */
    private val viewModel: ViewModelMessages by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))[ViewModelMessages::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // The id must reach the view model before onStart triggers loadConversation.
        viewModel.setConversationId(conversationId)
        // Falls back to an empty string when newInstance was given a null name, and that value
        // becomes the screen title in getScreenConfig.
        val title = requireArguments().getString(NAME_ARGUMENT, "")
        name = title
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        adapter = ConversationMessageAdapter(viewModel::isCurrentAccount, ::onChatMessageClicked)

        recyclerView?.adapter = adapter
        // Null conversation values are ignored, so bindConversation only ever sees a loaded
        // conversation.
        viewModel.conversation.observe(viewLifecycleOwner) { onConversationLoaded(it ?: return@observe) }
        viewModel.sendMessageErrors.observe(viewLifecycleOwner) { onSendError(it) }
        viewModel.messages.observe(viewLifecycleOwner, Observer(::onMessagesLoaded))

        // Paired with unsubscribe in onDestroyView so the widget does not outlive this view.
        messageInput?.bind(this, viewModel.messageInputWidget)
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.loadStartup()
    }

    /**
     * On success it navigates to the messages destination and pops back to and including it,
     * leaving a single copy of that screen on the stack; on failure it shows a red snackbar.
     */
    private fun observeSendResult() {
        val snackbar = SnackbarHelper(requireActivity())
        viewModel.exitResultData.observeEvent(viewLifecycleOwner) { exitResult ->
            when {
                // A Result with no exception counts as success.
                exitResult.exceptionOrNull() == null -> {
                    findNavController().navigate(
                        R.id.navigation_messages,
                        null,
                        NavOptions.Builder().setPopUpTo(R.id.navigation_messages, true).build()
                    )
                }
                else -> snackbar.showRedMessage(getString(R.string.error_generic))
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_messages_chat

    /**
     * With reverseLayout, item 0 is drawn at the bottom of the list, next to the input.
     */
    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity).apply {
            reverseLayout = true
        }
    }

    /**
     * Requests nothing while the adapter reports it is already paging, which avoids stacking up
     * load calls.
     */
    override fun onLoadMore() {
        if (adapter.isPaging()){
            return
        }
        with(viewModel){
            loadUnreadConversations()
        }
    }

    override fun onReload() {
        // The progress container stays visible until onMessagesLoaded hides it.
        setProgressVisible(true)
        viewModel.loadConversation()
    }

    companion object {
        private const val ID_ARGUMENT = "ID"
        private const val NAME_ARGUMENT = "NAME"

        /**
         * Returns only an arguments Bundle for navigation, not a fragment; NAME is left out when
         * name is null.
         */
        fun newInstance(id: Long, name: String?) : Bundle =
            bundleOf(ID_ARGUMENT to id).apply {
                if (name != null){
                    putString(NAME_ARGUMENT, name)
                }
            }
    }

    private fun onConversationLoaded(conversation: Conversation){
        if (conversation.isParty){
            setupPartyConversation()
        }else{
            hideMenuButton()
        }

        this.bindConversation(conversation)
    }

    private fun onMessagesLoaded(list: ListState<ConversationMessage>){

        if(list.items.isNotEmpty()){
            // The items are cast to ConversationMessage, so a list of any other type would throw
            // here.
            firstMessageId = (list.items[0] as ConversationMessage).id.toLong()
            emptyLayout?.visibility = View.GONE
        }else{
            emptyLayout?.visibility = View.VISIBLE
        }

        adapter.submitList(list)

        // Touch interception and the progress indicator are both turned off once any list state
        // arrives, empty or not.
        setTouchInterceptionEnabled(false)
        setProgressVisible(false)

        (list.items.firstOrNull() as ConversationMessage?)?.let { viewModel.markMessageRead(it) }
    }

    private fun onSendError(e: BasicError){
        val errorText = getString(R.string.fm_cant_send_message)
        showError(errorText)
    }

    /**
     * Only view id 4 is handled, and it opens the message author's profile; clicks from every
     * other view id are ignored.
     */
    private fun onChatMessageClicked(message: ConversationMessage, viewId: Int) {
        when(viewId){
            4 ->{
                navigator.startFriendAccountActivity(message.author.id.toLong(), false)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.openConversationDeepLink()
        // Runs on every start, so coming back to this screen reloads the conversation and shows
        // the progress indicator again.
        onReload()
    }

    /**
     * Party conversations open the members list and report the press as consumed (true).
     * One-to-one conversations open the other user's profile and return false. The popup's members
     * item reuses this method.
     */
    override fun consumeBackPress(): Boolean {

        return when(conversation != null){
            true -> {
                val convo = conversation!!

                if (convo.isParty){
                    val friends = convo.others.map { it.user }
                    navigator.openConversationMembers(friends)
                    true
                }else{
                    val member = convo.other
                    val id = member.user.id.toLong()
                    val name = member.user.displayName

                    navigator.startFriendAccountActivity(id, false)
                    false
                }
            }
            else -> false
        }
    }

    @SuppressLint("SetTextI18n")
    @Suppress("MemberVisibilityCanBePrivate")
    fun bindConversation(conversation: Conversation){
        this.conversation = conversation

        // Per-message headers are shown only in party conversations.
        adapter.setShowHeaders(conversation.isParty)
        viewModel.loadMessages(viewModel.getConversationId().toString())
        // The conversation's last message is marked read as soon as the conversation binds, before
        // its message list arrives.
        viewModel.markMessageRead(conversation.lastMessage)

        // Both extra indicators are reset first, so a rebind with fewer members does not keep
        // stale visibility.
        moreAvatarsText?.isVisible = false
        thirdAvatarView?.isVisible = false

        conversation.self?.user?.let { user ->
            avatarView?.let { view ->
                ImageLoader.loadAvatar(user.avatar, view, user.id.toLong(), 500f)
            }
        }

        val others = conversation.others
        if (others.isNotEmpty()){
            with(others[0].user) {
                secondAvatarView?.let { view -> ImageLoader.loadAvatar(avatar, view, id.toLong(), 500f) }
            }
        }

        // With exactly two others, the third avatar shows that second other user.
        if (others.size == 2){
            with(others[1].user) {
                thirdAvatarView?.let { view -> ImageLoader.loadAvatar(avatar, view, id.toLong(), 500f) }
            }

            moreAvatarsText?.isVisible = false
            thirdAvatarView?.isVisible = true

        }

        // With more than two others, the third avatar is replaced by a count of memberships minus
        // two; for example, 5 memberships shows "+3", matching the two avatar slots already used.
        if (others.size > 2){
            moreAvatarsText?.isVisible = true
            thirdAvatarView?.isVisible = false

            moreAvatarsText?.text = "+${conversation.memberships.size - 2}"
        }

        // The toolbar text belongs to the activity, so it is looked up there, and the call does
        // nothing if the activity has no such view.
        requireActivity().findViewById<TextView>(R.id.toolbar_text)?.text = conversation.othersText.toString()

    }

    internal fun setupPartyConversation() {
        observeSendResult()
        showPopUpMenu()
    }

    private fun hideMenuButton(){
        this
            .activity
            ?.findViewById<View>(R.id.three_dots_user_profile)
            ?.let {
                it.visibility = View.GONE
            }
    }

    internal fun showPopUpMenu() {
        // Without the activity's three-dots view, no popup is built at all.
        val anchorView = activity?.findViewById<View>(R.id.three_dots_user_profile) ?: return
        val showMembers = ItemPopup.PopupItem("show_members", getString(R.string.search_members))
        val leaveConversation = ItemPopup.PopupItem("exit_conversation", getString(R.string.exit_conversation))
        val popUp = ItemPopup(anchorView, listOf(showMembers, leaveConversation))
        popUp.onSelect = { item ->
            when (item) {
                showMembers -> consumeBackPress()
                leaveConversation -> {
                    showFragmentDialog {
                        setTitle(getString(R.string.exit_and_delete_conversation))
                        message = getString(R.string.exit_conversation_dialog_message)
                        setPositiveText(getString(R.string.exit_conversation_dialog_action))
                        setNegativeText(getString(R.string.cancel_button))
                        setPositiveListener {
                            // The outcome of leaving arrives through exitResultData, which
                            // observeSendResult watches.
                            viewModel.leaveConversation(conversationId)
                        }
                    }.show()
                }
            }
        }
        anchorView.isVisible = true
        anchorView.setOnClickListener { popUp.show() }
    }

    internal fun showError(message: String) {
        // The close dialog is anchored on recyclerView, which must be non-null here or the call
        // throws, and it is coloured from the activity's custom theme.
        this.createDialog()?.showMessageWithClose(
                recyclerView!!,
                message,
                requireActivity().getCustomThemeFromActivity().getColor("post_tint"),
                requireActivity().getCustomThemeFromActivity().getColor("post_background")
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        messageInput?.unsubscribe()
    }

    private fun setProgressVisible(visible: Boolean) {
        // Hidden means GONE, so the container also gives up its layout space.
        val visibility = if (visible) View.VISIBLE else View.GONE
        progressContainer?.visibility = visibility
    }

    override fun getAccentColor(): Int = getCustomThemeFromFragment().getColor("post_background")

    override fun getScreenConfig(): ScreenConfig = ScreenConfig.forTitle(name)

    override fun getLayoutMode(): Int = View.GONE

    override fun handleDeepLink(arguments: DeepLinkArguments): Boolean {
        // Returns true only for links to a different conversation; for example, a link with id 7
        // while conversation 7 is open returns false.
        val isCurrentConversation = arguments.params.id == viewModel.getConversationId()
        return !isCurrentConversation
    }

    class EntryPoint : ChatFragment2Base()
}
