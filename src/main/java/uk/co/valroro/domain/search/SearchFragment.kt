/*
 * Runs a search screen that shows result rows for hashtags, groups, members and articles, plus a
 * horizontal strip of followed hashtags, all driven by SearchViewModel. Typing and submitting in
 * the inherited search view call the view model's search or loadPopular. LiveData observers
 * registered in onViewCreated push results into SearchAdapter and followed hashtags into
 * HashtagFollowingAdapter. Each result click is reported to PostTracker with the session id and
 * current query before navigating. Articles that need a subscription or an in-app purchase go
 * through the paywall or a purchase dialog, and a completed purchase calls invokeRetry.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView as c_2
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.AccountRepository
import archive.ui.BuyArchiveDialogFragment
import billing5.SubscriptionPlan
import javax.inject.Provider as InstanceProvider
import dialogs.BaseDialog
import javax.inject.Inject
import app.media.NavigationHandler
import app.pagelist.ListState
import paywall.ui.PaywallNavigation
import app.search.ui.HashtagFollowingAdapter
import app.search.ui.SearchAdapter
import app.search.ui.SearchFragmentBase
import app.search.ui.SearchViewModel
import invite2.PostTracker
import app.ui3.setGone
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import archive.ArchiveItem
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory

class SearchFragment : SearchFragmentBase() {

  @Inject
  lateinit var viewModelProvider: InstanceProvider<SearchViewModel>

  @Inject
  lateinit var postTracker: PostTracker

  @Inject
  lateinit var accountRepository: AccountRepository

  @Inject
  lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory

  private lateinit var paywallNavigation: PaywallNavigation
  private lateinit var followingRecyclerView: RecyclerView

  /**
   * The callbacks read viewModel and requireActivity only when an item is clicked, so building the
   * adapter at field initialisation does not touch either of them.
   */
  private val hashtagFollowingAdapter =
    HashtagFollowingAdapter(
      unfollowClick = { hashtag ->
        viewModel.unfollowHashtag(hashtag.text)
      },
      itemClicked = { hashtag ->
        NavigationHandler.create(requireActivity()).openHashtagSearch(hashtag.text)
      }
    )

  private val searchAdapter =
    SearchAdapter(
      ::hashtagClick,
      ::groupClick,
      ::memberClick,
      ::articleClick,
      ::seeAllMembersClick,
      ::seeAllArticlesClick
    )

  /**
   * The view model is scoped to this fragment. The factory takes an instance from the injected
   * Provider only when no SearchViewModel is already stored, so injection must have happened
   * before the first access.
   */
  private val viewModelLazy: Lazy<SearchViewModel> = lazy {
    ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))[SearchViewModel::class.java]
  }

  private val viewModel get() = viewModelLazy.value
  private val sessionId get() = eventsSessionId

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before any article click, because articleClick uses this lateinit field for
    // subscription articles.
    paywallNavigation = paywallNavigationFactory.createForFragment(this)
    postTracker.trackSearchScreen(sessionId)
  }

  override fun onCreateOptionsMenu(
    menu: Menu,
    inflater: MenuInflater
  ) {
    super.onCreateOptionsMenu(menu, inflater)
    searchView?.let {
      val searchAutoComplete = findSearchAutoComplete(it) as? c_2
      // A threshold of 0 lets the dropdown open with no typed characters.
      searchAutoComplete?.threshold = 0

      val queryValue = viewModel.query.value
      // Restores the view model's query into a re-created menu. Passing false sets the text
      // without submitting it.
      if (!queryValue.isNullOrEmpty()) {
        it.setQuery(viewModel.query.value, false)
      }
    }
  }

  override fun onSearchTextChanged(query: String?) {
    query?.let {
      // Null text is ignored. Empty text loads popular content and re-checks whether the following
      // strip should show.
      if (it.isEmpty()) {
        updateEmptyState()
        viewModel.loadPopular()
      } else {
        viewModel.search(it)
      }
    }
  }

  override fun onSearchSubmitted(query: String?): Boolean {
    query?.let {
      if (it.isEmpty()) {
        // Unlike clearing the text, an empty submit forces the strip visible without checking the
        // followed-hashtag count. Returning true marks the submit as handled.
        followingRecyclerView.visibility = View.VISIBLE
        viewModel.loadPopular()
      } else {
        viewModel.search(it)
      }
    }
    return true
  }

  override fun onResume() {
    super.onResume()
    // Popular content is reloaded on every resume only when there is no query, while followed
    // hashtags are refreshed on each resume.
    if (viewModel.query.value.isNullOrEmpty()) {
      viewModel.loadPopular()
    }

    viewModel.loadFollowedHashtags()
    updateEmptyState()
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    recyclerView?.let {
      it.adapter = searchAdapter
    }

    // The strip is found through the activity, not the fragment's view. It has to be assigned here
    // before updateEmptyState or the submit handler touch this lateinit field.
    followingRecyclerView = requireActivity().findViewById(R.id.followingRecycler)
    followingRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    followingRecyclerView.adapter = hashtagFollowingAdapter

    viewModel.results.observe(viewLifecycleOwner) {
      // Each emission replaces the adapter's content with a Ready state wrapping the new list.
      searchAdapter.submitList(ListState.Ready(it))
    }
    viewModel.pendingHashtag.observe(viewLifecycleOwner) {
    }
    viewModel.selectedHashtag.observe(viewLifecycleOwner) {
      hashtagFollowingAdapter.removeHashtag(it)
    }
    viewModel.query.observe(viewLifecycleOwner) {
      updateEmptyState()
    }
    viewModel.followedHashtags.observe(viewLifecycleOwner) {
      hashtagFollowingAdapter.setItems(it)
      updateEmptyState()
    }

    // Precedence is argument first, then the saved view-model query, then empty. For example, with
    // no argument and a saved query of "cats", this calls search("cats") and shows "cats".
    val argsQuery = arguments?.getString("ARG_QUERY")
    val query = argsQuery ?: viewModel.query.value ?: ""
    if (query.isNotEmpty()) {
      viewModel.search(query)
      searchView?.setQuery(query, false)
    } else {
      searchView?.setQuery("", false)
    }
  }

  private fun articleClick(article: ArchiveItem) {
    val query = viewModel.query.value
    // A missing query is tracked as the literal text "null".
    postTracker.trackArticleClick(sessionId, article.id, query ?: "null")
    // Free articles open at once. For subscription articles, the required plan names are ordered
    // by SubscriptionPlan.comparator and deduplicated into a set. Only PurchaseSuccess retries and
    // opens the viewer; every other paywall result is ignored.
    when (val premiumStatus = article.premiumStatus) {
      ArchiveItem.PremiumStatus.Free -> showImageViewer(article)
      is ArchiveItem.PremiumStatus.Subscription -> {
        paywallNavigation.launch(
          premiumStatus.requiredPlans.sortedWith(SubscriptionPlan.comparator).map { it.name }.toSet()
        ) { result ->
          when (result) {
            is PaywallNavigation.PurchaseResult.PurchaseSuccess -> {
              viewModel.invokeRetry()
              showImageViewer(article)
            }
            else -> {}
          }
        }
      }
      is ArchiveItem.PremiumStatus.InAppPurchase -> openDialog(premiumStatus.productName)
    }
  }

  private fun openDialog(productName: String) {
    val dialog = BuyArchiveDialogFragment.newInstance(productName)
    dialog.show(requireActivity().supportFragmentManager, BaseDialog.tag())
    // On completion this only calls invokeRetry and does not open the article.
    dialog.purchaseListener = object : BuyArchiveDialogFragment.PurchaseListener { override fun onPurchaseComplete() = viewModel.invokeRetry() }
  }

  fun groupClick(item: Group) {
    // Groups reuse hashtag search, keyed by the group's key.
    NavigationHandler.create(requireActivity()).openHashtagSearch(item.key)
  }

  private fun hashtagClick(item: HashtagItem) {
    val query = viewModel.query.value
    postTracker.trackHashtagClick(sessionId, query ?: "null", item.text)
    NavigationHandler.create(requireActivity()).openHashtagSearch(item.text)
  }

  private fun memberClick(item: Friend) {
    val friendId = item.id
    val query = viewModel.query.value
    postTracker.trackMemberClick(sessionId, friendId, query ?: "null")
    val friendIdLong = item.id.toLong()
    // userId is null when there is no current account.
    val userId = accountRepository.getCurrentAccount()?.id?.toLong()
    NavigationHandler.create(requireActivity()).navigateToAccount(friendIdLong, userId)
  }

  private fun seeAllArticlesClick() {
    val query = viewModel.query.value
    postTracker.trackSeeAllArticlesClick(sessionId, query ?: "null", "0")
    NavigationHandler.create(requireActivity()).openArticleSearch(viewModel.query.value, sessionId)
  }

  private fun seeAllMembersClick() {
    val query = viewModel.query.value
    postTracker.trackSeeAllMembersClick(sessionId, query ?: "null", "0")
    NavigationHandler.create(requireActivity()).openMemberSearch(viewModel.query.value, sessionId)
  }

  private fun showImageViewer(article: ArchiveItem) {
    // The article is required to have a file; the non-null assertion throws otherwise.
    val image = article.file!!
    NavigationHandler.create(requireActivity()).openArticle(image.id, true, article.name, image.displayUrl)
  }

  private fun updateEmptyState() {
    // Hidden when there is a query or nothing is followed. For example, no query with three
    // followed hashtags shows the strip, while the query "dog" hides it.
    followingRecyclerView.setGone(viewModel.hasQuery() || hashtagFollowingAdapter.itemCount == 0)
  }

  override fun getSearchHintRes() = R.string.search_members_hashtags_hint

  override fun isSearchIconInline() = false

  override fun getLayoutResId(): Int = R.layout.activity_search_main

  companion object
}
