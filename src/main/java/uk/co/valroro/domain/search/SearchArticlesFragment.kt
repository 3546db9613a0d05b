/*
 * Searches archive articles and opens, sells or paywalls the one the user taps. Typed or submitted
 * text is stored in query and sent to SearchViewModel. Its results LiveData is pushed into the
 * adapter as a Refreshing state, and onLoadMore asks for the next page. onCreate must run before
 * any click, since it reads the arguments and builds paywallNavigation. onViewCreated creates the
 * navigationHandler that openArticle needs.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.lifecycle.ViewModelProvider
import archive.ArchiveItem
import archive.ui.BuyArchiveDialogFragment
import billing5.SubscriptionPlan
import dialogs.BaseDialog
import javax.inject.Inject
import javax.inject.Provider
import app.media.NavigationHandler
import app.pagelist.ListState
import paywall.ui.PaywallNavigation
import app.search.ui.ArticleSearchAdapter
import app.search.ui.SearchArticlesFragmentBase
import app.search.ui.SearchViewModel
import billing7.SubscriptionRepository
import invite2.PostTracker
import uk.co.valroro.odins.R
import app.ui.LambdaViewModelFactory

class SearchArticlesFragment : SearchArticlesFragmentBase() {

    @Inject
    lateinit var viewModelProvider: Provider<SearchViewModel>
    @Inject
    lateinit var postTracker: PostTracker
    @Inject
    lateinit var subscriptionRepository: SubscriptionRepository
    @Inject
    lateinit var paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    private lateinit var paywallNavigation: PaywallNavigation

    private lateinit var navigationHandler: NavigationHandler

    /**
     * Built on first use through the injected provider, and scoped to this fragment, so the same
     * instance outlives view recreation.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get)).get(SearchViewModel::class.java)
    }
    /**
     * Created with the fragment and sends each tapped result to articleClick.
     */
    private val adapter = ArticleSearchAdapter(this::articleClick)

    /**
     * Last known search text: it starts from the arguments, is kept up to date by the search
     * callbacks, and refills the search view and restarts the search.
     */
    private var query = ""
    private var sessionId2 = ""

    override fun getLayoutResId() = R.layout.fragment_search_members

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getSearchHintRes() = R.string.search_articles_hint

    override fun isSearchIconInline() = false

    override fun onLoadMore() {
        // Requests a page only when no paging or loading is already in progress and the view model
        // reports another page. This stops repeated scroll callbacks from firing duplicate
        // requests.
        if (!adapter.isPaging() && adapter.listState !is ListState.Loading && viewModel.hasNextPage()) {
            // Loading wraps the current items, so the list stays visible while the next page is
            // fetched.
            adapter.submitList(ListState.Loading(adapter.items))
            viewModel.loadArchiveNextPage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paywallNavigation = paywallNavigationFactory.createForFragment(this)
        // A missing argument or a null value both become an empty string.
        query = arguments?.getString(ARG_QUERY) ?: ""
        sessionId2 = arguments?.getString(ARG_SESSION_ID) ?: ""
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        searchView?.run {
            (findSearchAutoComplete(this) as? AppCompatAutoCompleteTextView)?.let {
                it.threshold = 0
            }
            // Puts the stored query back into the search view without submitting it.
            this.setQuery(this@SearchArticlesFragment.query, false)
        }
    }

    override fun onSearchTextChanged(query: String?) {
        // A null query is ignored. Otherwise the text is stored, so recreated menus and views get
        // it back.
        query?.let {
            this.query = it
            viewModel.searchArchiveQuery(query)
        }
    }

    override fun onSearchSubmitted(query: String?): Boolean {
        query?.let {
            this.query = it
            viewModel.searchArchiveQuery(query)
        }
        // Returns true whether or not the query was null.
        return true
    }

    private fun articleClick(item: ArchiveItem) {
        // Sends the literal "null" when the view model has no query value.
        postTracker.trackSearchResultClick(getScreenName(), item.id, viewModel.query.value ?: "null")
        when (val premiumStatus = item.premiumStatus) {
            ArchiveItem.PremiumStatus.Free -> openArticle(item)
            is ArchiveItem.PremiumStatus.InAppPurchase ->
                showDialogForUrl(premiumStatus.productName)
            is ArchiveItem.PremiumStatus.Subscription ->
                paywallNavigation.launch(
                    premiumStatus.requiredPlans.sortedWith(SubscriptionPlan.comparator)
                        .map { it.name }
                        .toSet(),
                    callback = { result ->
                        if (result is PaywallNavigation.PurchaseResult.PurchaseSuccess) {
                            // Reloads through invokeRetry, then opens the article that was just
                            // bought. Any other purchase result does nothing.
                            viewModel.invokeRetry()
                            openArticle(item)
                        }
                    }
                )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navigationHandler = NavigationHandler
            .create(requireActivity())

        recyclerView?.adapter = adapter
        // Bound to the view lifecycle, so updates stop when the view is destroyed. Each emission
        // replaces the whole list.
        viewModel.results.observe(viewLifecycleOwner) {
            adapter.submitList(ListState.Refreshing(it))
        }
        // Runs the search again with the stored query whenever the view is created.
        onSearchTextChanged(query)
    }

    private fun openArticle(item: ArchiveItem) {
        // An item without a file is ignored.
        item.file?.let {
            navigationHandler.openArticle(it.id, true, item.name, it.displayUrl)
        }
    }

    private fun showDialogForUrl(url: String) {
        BuyArchiveDialogFragment.newInstance(url).run {
            show(this@SearchArticlesFragment.requireActivity().supportFragmentManager, BaseDialog.tag())
            // The listener is set after show is called, and a completed purchase reloads the
            // results through invokeRetry.
            purchaseListener = object : BuyArchiveDialogFragment.PurchaseListener { override fun onPurchaseComplete() = viewModel.invokeRetry() }
        }
    }

    companion object {

        private const val ARG_QUERY = "ARG_QUERY"
        private const val ARG_SESSION_ID = "ARG_SESSION_ID"

        /**
         * Returns only the argument Bundle, and the caller attaches it to the fragment. A null
         * query is read back as an empty string in onCreate.
         */
        fun newInstance(query: String?, sessionId: String): Bundle {
            val args = Bundle()
            args.putString(ARG_QUERY, query)
            args.putString(ARG_SESSION_ID, sessionId)
            return args
        }
    }
}
