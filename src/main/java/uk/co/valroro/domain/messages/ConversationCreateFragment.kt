/*
 * Lets the user pick friends to start a conversation with. A friend list, paged or filtered by a
 * search of two or more characters, feeds a selection adapter, and each pick adds a removable chip
 * to chipFlowLayout. Chips mirror the adapter's selection and are matched to friends by the id
 * stored in each chip's tag. The Next button is enabled only while at least one chip exists.
 * Pressing it asks the view model for a conversation with the selected ids, and the observed
 * result opens the chat.
 */
package uk.co.valroro.domain.messages

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.apierror.ApiError
import app.apierror.ErrorKind
import app.conversation2.ConversationRepository
import app.fragment.createDialog
import app.fragment.dismissDialog
import friendrequest.FriendRequestsRepository
import friends.ErrorDialogHelper
import javax.inject.Inject
import app.keyboard.KeyboardListener
import kotlinx.android.synthetic.main.chip_conversation_member.view.*
import kotlinx.android.synthetic.main.fragment_fm_new_conversation.*
import app.media.NavigationHandler
import messaging.FriendSelectionAdapter
import messaging.FriendsViewModel
import messaging.HiltConversationCreateBaseFragment as MessagingFragment
import app.pagelist.ListState
import redirect.Connectivity
import app.ui.share.ScreenConfig
import app.ui.LambdaViewModelFactory
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.odins.R

class ConversationCreateFragment : MessagingFragment() {

    companion object

    private val viewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory { FriendsViewModel(friendRequestsRepository,conversationsRepository) }).get(FriendsViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.fragment_fm_new_conversation


    @Inject
    lateinit var friendRequestsRepository: FriendRequestsRepository
    @Inject
    lateinit var conversationsRepository: ConversationRepository
    @Inject
    lateinit var errorDialogHelper: ErrorDialogHelper
    private lateinit var searchBox: EditText
    private lateinit var nextButton: View
    private lateinit var progressBar: View
    private lateinit var searchIcon: View
    private lateinit var keyboardOpenCloseDetector: KeyboardListener

    /**
     * post queues the focus and keyboard request to run after the current UI work, rather than
     * calling it immediately inside the reveal callback.
     */
    override fun onRevealShown() {
        searchBox.post {
            showKeyboard()
        }
    }
    override fun onReload() {
    }

    private fun showKeyboard() {
        searchBox.requestFocus()
        val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Clicks with a null friend are dropped; position is passed on as an action code to
     * onFriendClicked, not used as a list index.
     */
    private val adapter = FriendSelectionAdapter { friend, position ->
        onFriendClicked(friend ?: return@FriendSelectionAdapter, position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Acts only when the device is offline, by dismissing the dialog; errors that arrive while
     * connected get no handling here.
     */
    private fun handleError(e: BasicError?) {
        if (!Connectivity.isConnected(requireActivity())) {
            dismissDialog()
        }
    }

    private fun onFriendsLoaded(it: ListState<Friend>) {
        setLoading(false)
        adapter.submitList(it)
    }

    /**
     * Fed by the searchResults stream; null means nothing to report. An error kind other than NONE
     * shows an error dialog, and if the error is ignored, closing it returns to the main screen.
     * Otherwise code 400 shows a toast and any other code is silent.
     */
    private fun onFriendRequestResult(it: ApiError?) {
            if (it == null) {
                return
            }
            setLoading(false)
            val kind = it.getErrorKind()
            val expired  = it.isIgnored()

            if (kind != ErrorKind.NONE) {
                val activity = activity ?: return
                errorDialogHelper.showErrorDialog(this, kind) {
                    if (expired) {
                        NavigationHandler
                                .create(activity)
                                .openMainScreen(null, false)
                    }
                }.show()
            } else {
                setLoading(false)
                val message = when (it.basicError.errorCode) {
                    400 -> getString(R.string.fm_cant_send_friend_request_to_that_user)
                    else -> null
                }
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }


    }

    private fun onFriendSelected(friend: Friend?) {
        if (friend != null) {
            adapter.updateItem(friend)
        }
    }

    private fun onChipRemoveClicked(friend: Friend, view: View) {
        adapter.removeFriend(friend)
        removeChip(friend)
    }

    /**
     * Position 2 adds a chip, 3 removes it, and any other value does nothing.
     */
    private fun onFriendClicked(friend: Friend, position: Int) {
        when (position) {
            2 -> {
                addChip(friend)
            }
            3 -> {
                removeChip(friend)
            }
        }
    }

    private fun removeChip(friend: Friend) {
        // Chips are found through the friend id that addChip stores in their tag; getChildAt
        // yields null past the last child, which the safe call skips.
        for (i in 0..chipFlowLayout.childCount) {
            val chipView = chipFlowLayout.getChildAt(i)
            if (friend.id == chipView?.tag) {
                chipFlowLayout.removeView(chipView)
            }
        }
        updateNextButton()
    }

    private fun onNextClicked(view: View) {
        viewModel.loadConversationsByIds(adapter.getSelectedFriendIds() )
    }

    private fun onConversationCreated(it: Conversation?) {
        if (it != null) {
            NavigationHandler.create(requireActivity()).openChat(it.id.toLong() )
        }
    }

    /**
     * Caps the selection at 50 chips: with 50 already shown, a 51st pick is undone in the adapter
     * and a red message appears instead of a chip.
     */
    private fun addChip(friend: Friend){
        if(chipFlowLayout.childCount < 50) {
            val chipView = LayoutInflater.from(chipFlowLayout.context).inflate(R.layout.chip_conversation_member, chipFlowLayout, false)
            chipView.tag = friend.id
            chipView.ChipName.text = friend.displayName
            chipView.ChipRemove.setOnClickListener { onChipRemoveClicked(friend, it) }
            chipFlowLayout.addView(chipView)
            updateNextButton()
        }
        else{
            adapter.removeFriend(friend)
            createDialog()!!.showRedMessage("You can select a maximum of 50 members")
        }
    }

    /**
     * nextButton is the activity's button, so this state must be refreshed after every chip add or
     * removal.
     */
    private fun updateNextButton() {
        nextButton.isEnabled = chipFlowLayout.childCount > 0
    }

    /**
     * Skipped while the adapter is already paging, so repeated scroll callbacks don't start
     * duplicate friend loads.
     */
    override fun onLoadMore() {
        if (adapter.isPaging()) {
            return
        }
        viewModel.loadFriends()
    }

    /**
     * The search icon and the progress bar swap places: true shows the spinner and hides the icon,
     * false does the reverse.
     */
    private fun setLoading(state: Boolean) {
        searchIcon.visibility = if (state) {
            View.GONE
        } else {
            View.VISIBLE
        }
        progressBar.visibility = if (state) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // canExit reads this listener, so it has to be created here, before any back handling can
        // run.
        keyboardOpenCloseDetector = KeyboardListener(requireActivity().findViewById(android.R.id.content))
        keyboardOpenCloseDetector.listenForKeyboard()
        return v
    }
    /**
     * onStop clears the view model's state and onStart loads the conversation list again, so each
     * return to the screen refetches.
     */
    override fun onStop() {
        super.onStop()
        viewModel.clear()
    }
    override fun onStart() {
        super.onStart()
        viewModel.loadConversationList()
    }

    /**
     * With the keyboard open, this only hides it and returns true without asking the superclass;
     * otherwise the superclass decides.
     */
    override fun canExit(): Boolean {
        if (keyboardOpenCloseDetector.isKeyboardOpen()) {
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(searchBox.windowToken, 0)
            return true
        }
        return super.canExit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looked up in the activity's layout, not this fragment's view; the !! throws if the
        // activity is gone or has no such view.
        nextButton = activity?.findViewById<View>(R.id.next_button)!!
        searchBox = view.findViewById(R.id.fm_search_box)
        searchIcon = view.findViewById(R.id.ic_search)
        progressBar = view.findViewById(R.id.progress)

        searchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val searchString = s.toString()
                // One character does nothing, two or more start a search with the spinner shown,
                // and an emptied box reloads the first page. For example, "a" sends no request,
                // "ab" searches, and clearing it back to "" reloads.
                if (searchString.length >= 2) {
                    setLoading(true)
                    viewModel.searchFriends(searchString)
                } else if (searchString.isEmpty()) {
                    viewModel.loadFirstFriendsPage()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        recyclerView?.adapter = adapter

        viewModel.conversation.observe(viewLifecycleOwner) { onConversationCreated(it) }
        viewModel.error.observe(viewLifecycleOwner) { handleError(it) }
        viewModel.friendsList.observe(viewLifecycleOwner) { onFriendsLoaded(it) }
        viewModel.friend.observe(viewLifecycleOwner) { onFriendSelected(it) }
        viewModel.searchResults.observe(viewLifecycleOwner) { onFriendRequestResult(it) }
        nextButton.setOnClickListener { onNextClicked(it) }
        updateNextButton()
        viewModel.loadFirstFriendsPage()
        // The adapter is a field and outlives the view, so chips are rebuilt from its selection
        // whenever the view is recreated. Clearing first stops stale chips from doubling up.
        chipFlowLayout.removeAllViews()
        adapter.getSelectedFriends().forEach { addChip(it) }

    }

    override fun getLayoutMode() = View.GONE
    override fun getScreenConfig() = ScreenConfig.from(requireContext())


}
