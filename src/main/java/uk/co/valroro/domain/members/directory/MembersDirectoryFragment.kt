/*
 * Shows members in a two-column grid, loads and pages them through the view model, and turns taps
 * into account or chat navigation. onViewCreated builds the adapter, observes the members,
 * conversation and user-id LiveData, and starts a first load with restored filters when the list
 * is empty. Each observer resets filters before navigating. setTouchInterceptionEnabled is
 * switched on before a reload and off when a members list arrives, and it toggles the loading
 * views. The filters badge and search filters view are looked up in the host activity, not in this
 * fragment's layout.
 */
package uk.co.valroro.domain.members.directory

import account.AccountRepository
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.members.search.SearchFilterManager
import app.fragment.ListFragment
import uk.co.valroro.odins.R.id as ViewIds
import javax.inject.Inject
import app.members.directory.MemberDirectoryAdapter
import app.members.directory.MembersDirectoryVM as MembersDirectoryViewModel
import messagepipe.MessagePipeObserverFactory
import app.media.NavigationHandler
import app.ui.share.ScreenConfig
import uk.co.valroro.kernel.messages.MessagePipeHandlerObserver
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView
import app.ui.LambdaViewModelFactory
import app.ui3.setGone

abstract class MembersDirectoryFragment : ListFragment() {
  /**
   * Assigned in onViewCreated; setTouchInterceptionEnabled reads its itemCount, so calling that
   * earlier throws UninitializedPropertyAccessException.
   */
  lateinit var adapter: MemberDirectoryAdapter

  var messagePipeObserver: MessagePipeHandlerObserver? = null

  @Inject
  lateinit var accountRepository: AccountRepository

  @Inject
  lateinit var filtersDataSource: SearchFilterManager

  private var filtersCountView: TextView? = null

  lateinit var navigationHandler: NavigationHandler

  @Inject
  lateinit var viewModelProvider: javax.inject.Provider<MembersDirectoryViewModel>

  /**
   * Scoped to this fragment's ViewModelStore, so the injected provider is only asked for an
   * instance when none is stored; first access must come after injection.
   */
  val viewModel: MembersDirectoryViewModel by lazy {
    ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(MembersDirectoryViewModel::class.java)
  }

  override fun createLayoutManager(): LinearLayoutManager = GridLayoutManager(requireContext(), 2).apply {
    // 1 is RecyclerView's vertical orientation, so rows scroll top to bottom.
    orientation = 1
    spanSizeLookup = MembersDirectorySpanSizeLookup()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Any other request code, or a cancelled result, leaves the current list untouched.
    if (requestCode == 2341 && resultCode == Activity.RESULT_OK) {
      viewModel.reload()
    }
  }

  override fun onLoadMore() {
    // Sets the flag directly rather than through setTouchInterceptionEnabled, so paging does not
    // update the progress bar or loading message.
    interceptTouches = true
    viewModel.loadNextPage()
  }

  override fun onReload() {
    setTouchInterceptionEnabled(true)
    viewModel.reload()
  }

  override fun setTouchInterceptionEnabled(enabled: Boolean) {
    super.setTouchInterceptionEnabled(enabled)

    // Loading views are hidden once items are shown or loading has stopped
    view?.findViewById<ProgressBar>(ViewIds.progressBar)?.apply {
      // Shown only while loading an empty list: with 10 items listed, or with enabled false, it
      // stays gone.
      setGone(adapter.itemCount > 0 || !enabled)
    }
    view?.findViewById<DTextView>(ViewIds.loadingMessage)?.apply {
      setGone(adapter.itemCount > 0 || !enabled)
    }
  }

  override fun onResume() {
    super.onResume()
    // Read on every resume so the badge reflects filters changed on another screen; a count of 0
    // hides it.
    filtersCountView?.visibility = if (filtersDataSource.selectedCount() > 0) View.VISIBLE else View.GONE
    filtersCountView?.text = filtersDataSource.selectedCount().toString()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    filtersCountView = requireActivity().findViewById(R.id.filtersCount)

    navigationHandler = NavigationHandler.create(requireActivity())
    adapter = MemberDirectoryAdapter(
        this@MembersDirectoryFragment.viewLifecycleOwner,
        { item ->
          accountRepository.getCurrentAccount()?.let {
            viewModel.resetFilters()
            navigationHandler.navigateToAccount(
                item.itemId.toLong(),
                it.id.toLong()
            )
          }
        },
        { item ->
          viewModel.loadConversationForUser(item.itemId)
        }
    )
    recyclerView?.adapter = adapter

    viewModel
        .members
        .observe(viewLifecycleOwner) { items ->
          adapter.submitList(items)
          // Ends the pull-to-refresh spinner whether the load came from swiping or from onReload.
          swipeRefresh?.isRefreshing = false

          // The no-results text is visible only when the delivered list is empty.
          view.findViewById<DTextView>(ViewIds.noResults).setGone(items.isNotEmpty())

          // Passing false hides both loading views whatever the item count.
          setTouchInterceptionEnabled(false)
        }

    viewModel.conversationLiveData.observe(viewLifecycleOwner) {
      // Navigation happens only when getContentIfNotHandled returns content; a null result skips
      // it.
      it.getContentIfNotHandled()?.let { conversation ->
        viewModel.resetFilters()
        navigationHandler.openChat(conversation.id.toLong(), conversation.other.user.displayName)
      }
    }

    viewModel
        .userIdLiveData
        .observe(viewLifecycleOwner) { event ->
          event.getContentIfNotHandled()?.let { accountId ->
            viewModel.resetFilters()

            navigationHandler.startFriendAccountActivity(
                accountId.toLong(),
                true
            )
          }
        }

    messagePipeObserver = MessagePipeObserverFactory.create(
        this@MembersDirectoryFragment,
        view.findViewById<DRelativeLayout>(ViewIds.rootLayout),
        activity?.findViewById<View>(R.id.error_snackbar)
    )
    // Ties the pipe to the view lifecycle, so observation stops when the view is destroyed.
    messagePipeObserver?.observePipe(viewLifecycleOwner, viewModel)

    if (adapter.itemCount == 0) {
      viewModel.restoreFilters()
      viewModel.reload()
    }

    setupSearchFiltersClick()
  }

  override fun getLayoutResId(): Int = R.layout.activity_members_directory

  override fun getScreenConfig(): ScreenConfig {
    return ScreenConfig.Default(requireContext())
  }

  override fun getLayoutMode(): Int {
    return View.GONE
  }

  /**
   * Opens the members filters screen when the activity's search filters view is clicked
   */
  private fun setupSearchFiltersClick() {
    val filtersClickableView = requireActivity().findViewById<View>(R.id.search_filters)

    filtersClickableView?.let {
      it.setOnClickListener {
        // Saved filters are cleared before the filters screen opens.
        viewModel.clearSavedFilters()
        navigationHandler.openMembersFilters()
      }
    }
  }

  /**
   * The header row (the first) takes both columns of the grid, each member one.
   */
  class MembersDirectorySpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * With 2 spans, position 0 fills a row alone; positions 1 and 2 share the next row.
     */
    override fun getSpanSize(position: Int): Int = if (position == 0) 2 else 1
  }

  class EntryPoint : MembersDirectoryFragmentBase()
}
