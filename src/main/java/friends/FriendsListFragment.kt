/*
 * Shows one list of friend relationships, either following or followers, chosen by an enum ordinal
 * in the arguments and backed by a view model shared with the parent fragment. onCreate restores
 * the list type before onCreateView runs, and that type decides the adapter's empty layout and
 * which LiveData streams are observed. List states flow from the view model through
 * submitFriendsState to the adapter. Relationship changes funnel into updateRelationship, which
 * either switches the header add/cancel buttons for the profile's own friend or patches a single
 * row. Paging and reload calls go back to the view model according to the list type.
 */
package friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.apierror.ApiError
import app.fragment.ListFragment
import app.media.NavigationHandler
import app.pagelist.ListState
import app.ui.LambdaViewModelFactory
import app.ui.share.ScreenConfig
import extensions.clicks
import javax.inject.Provider as a_2
import javax.inject.Inject
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.domain.friendsandfollowers.FriendsListType
import uk.co.valroro.odins.R

abstract class FriendsListFragment : ListFragment() {

  companion object {
    /**
     * Stores the type as its ordinal under LIST_TYPE, and onCreate maps it back with values(), so
     * the enum's constant order must match between writing and reading.
     */
    fun newInstance(friendsListType: FriendsListType): FriendsListFragment {
      val fragment: FriendsListFragment = SimpleFriendsListFragment()
      val arguments = Bundle().apply { putInt("LIST_TYPE", friendsListType.ordinal) }
      fragment.arguments = arguments
      return fragment
    }
  }

  @Inject lateinit var appRepository: AppRepository

  @Inject lateinit var viewModelProvider: a_2<FriendViewModel>
  /**
   * Scoped to the parent fragment, so sibling fragments under the same parent share one
   * FriendViewModel. First access throws if this fragment has no parent.
   */
  private val parentViewModel by lazy {
    ViewModelProvider(requireParentFragment(), LambdaViewModelFactory(viewModelProvider::get))
      .get(FriendViewModel::class.java)
  }

  lateinit var adapter: FriendListAdapter
  lateinit var noFriendLayout: LinearLayout
  lateinit var progressBar: ProgressBar
  lateinit var addFriendButton: View
  lateinit var cancelRequestButton: View
  lateinit var emptyMessage: TextView

  /**
   * Stays null when no arguments were given. Every when on it then falls to else, so no list
   * streams are observed and the generic empty layout is used.
   */
  var listType: FriendsListType? = null

  val emptyLayoutRes
    get() = when (listType) {
      FriendsListType.FOLLOWING -> R.layout.empty_following_list
      FriendsListType.FOLLOWERS -> R.layout.empty_followers_list
      else -> R.layout.empty_list_generic
    }

  override fun getLayoutResId(): Int = R.layout.fragment_friends_and_followings_list

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let {
      listType = FriendsListType.values()[it.getInt("LIST_TYPE")]
    }
  }

  override fun getLayoutMode(): Int = View.GONE

  override fun getScreenConfig(): ScreenConfig = ScreenConfig.withTitle(
      parentViewModel.getFriendName()
    )

  override fun onLoadMore() {
    // Skips while the adapter is already paging, so repeated scroll callbacks don't start
    // duplicate loads.
    if (adapter.isPaging()) return

    when (listType) {
      FriendsListType.FOLLOWING -> parentViewModel.loadFriends()
      FriendsListType.FOLLOWERS -> parentViewModel.loadFollowings()
      else -> Unit
    }
  }

  override fun onReload() {
    super.onReload()

    when (listType) {
      FriendsListType.FOLLOWING -> parentViewModel.refreshFollowings()
      FriendsListType.FOLLOWERS -> parentViewModel.refreshFriends()
      else -> Unit
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {

    val view = super.onCreateView(inflater, container, savedInstanceState)!!

    // Relies on onCreate having set listType already, since emptyLayoutRes reads it here.
    adapter = FriendListAdapter(
      onClick = ::friendSelected,
      emptyLayout = emptyLayoutRes,
      messagingEnabled = appRepository.appFeatures().friendsAndMessagingEnabled()
    )

    recyclerView?.adapter = adapter

    noFriendLayout = view.findViewById(R.id.layout_no_friend)
    progressBar = view.findViewById(R.id.progress_bar)
    addFriendButton = view.findViewById(R.id.add_as_friend)
    cancelRequestButton = view.findViewById(R.id.button_cancel_request)
    emptyMessage = view.findViewById(R.id.tv_emtpy_message)
    emptyMessage.text =
      resources.getString(R.string.friends_and_followings_empty_message, parentViewModel.getFriendName())

    // Both header buttons hide and the spinner shows until updateRelationship decides which button
    // comes back.
    addFriendButton.clicks {
      addFriendButton.visibility = View.GONE
      cancelRequestButton.visibility = View.GONE
      progressBar.visibility = View.VISIBLE
      parentViewModel.loadFriend(parentViewModel.getFriendId())
    }

    cancelRequestButton.clicks {
      addFriendButton.visibility = View.GONE
      cancelRequestButton.visibility = View.GONE
      progressBar.visibility = View.VISIBLE
      parentViewModel.observeFriendRequest(parentViewModel.getFriendId())
    }

    // Friend updates carry their own relationship, while Long ids are turned into text and treated
    // as NO_RELATION.
    val requestObserver = Observer<Friend?> { model ->
      model?.let { friend -> updateRelationship(friend.id, friend.relationship) }
    }
    val relationshipObserver = Observer<Long?> { model ->
      model?.let { id -> updateRelationship(id.toString(), Relationship.NO_RELATION) }
    }
    // Uses the error's timestamp text as the id, which is "null" when the error is null, and
    // updateRelationship handles it like any other id.
    val errorObserver = Observer<ApiError?> { model ->
      updateRelationship(
        id = model?.timestamp.toString(),
        relationship = Relationship.NO_RELATION
      )
    }

    parentViewModel.refreshed.observe(viewLifecycleOwner) { setTouchInterceptionEnabled(false) }
    // Only the streams for the current listType are observed, each bound to the view lifecycle.
    when (listType) {
      FriendsListType.FOLLOWING -> {
        parentViewModel.followingsState.observe(viewLifecycleOwner) { state ->
          state?.also(::submitFriendsState)
        }

        parentViewModel.followingItem.observe(viewLifecycleOwner, requestObserver)
        parentViewModel.friendRequestCount.observe(viewLifecycleOwner, relationshipObserver)
        parentViewModel.muteStatus.observe(viewLifecycleOwner, errorObserver)
        parentViewModel.removeStatus.observe(viewLifecycleOwner, errorObserver)
      }

      FriendsListType.FOLLOWERS -> {
        parentViewModel.friendsState.observe(viewLifecycleOwner) { state ->
          state?.also(::submitFriendsState)
        }

        parentViewModel.friendRemoved.observe(viewLifecycleOwner, requestObserver)
        parentViewModel.followingCount.observe(viewLifecycleOwner, relationshipObserver)
        parentViewModel.unfollowStatus.observe(viewLifecycleOwner, errorObserver)
        parentViewModel.blockStatus.observe(viewLifecycleOwner, errorObserver)
      }
      else -> Unit
    }
    return view
  }

  // Action 2 sends a friend request, action 3 opens a chat with the friend
  private fun friendSelected(friend: Friend, action: Int) {
    // Other action values are ignored, and the chat is not opened when the view model has no
    // account id.
    when (action) {
      2 -> parentViewModel.observeFriendRequest(friend.id.toLong())
      3 -> {
        val accountId = parentViewModel.getAccountId() ?: return
        NavigationHandler.from(requireActivity())
          .navigateToChat(friendId = friend.id.toLong(), accountId = accountId)
      }
    }
  }

  /**
   * With profile friend id 42, ("42", NO_RELATION) shows the add button and ("42", any other
   * value) shows the cancel button. ("7", anything) changes row 7's relationship in place and
   * redraws it, or does nothing if no row has that id.
   */
  fun updateRelationship(id: String, relationship: Relationship) {

    val isUser = parentViewModel.getFriendId().toString() == id

    when {
      isUser && relationship == Relationship.NO_RELATION -> {
        progressBar.visibility = View.GONE
        addFriendButton.visibility = View.VISIBLE
        cancelRequestButton.visibility = View.GONE
      }
      parentViewModel.getFriendId().toString() == id -> {
        progressBar.visibility = View.GONE
        addFriendButton.visibility = View.GONE
        cancelRequestButton.visibility = View.VISIBLE
      }
      else -> {
        val followerItem = adapter.findItemById(id) as Friend? ?: return
        followerItem.relationship = relationship
        adapter.updateItem(followerItem)
      }
    }
  }

  private fun submitFriendsState(listState: ListState<Friend>) {
    // Touch interception is released for every submitted state, whatever its kind.
    setTouchInterceptionEnabled(false)

    // A failed load is shown as Refreshing with its existing items so the list keeps its rows, and
    // notifyRefreshed is called.
    val state =
      if (listState is ListState.Failed) {
        parentViewModel.notifyRefreshed()
        ListState.Refreshing(listState.items)
      } else {
        listState
      }
    adapter.submitList(state)
  }

  class SimpleFriendsListFragment : BaseListFragment()
}
