/*
 * Shows a member search screen. The query and a session id arrive as fragment arguments. Every
 * text change or submit stores the query and asks SearchViewModel.searchPeople for matches, and
 * each result list the view model publishes goes to the adapter as a refreshing state.
 * onViewCreated runs one search with the starting query, so results appear before any typing, and
 * tapping a member records the click with the session id and the view model's current query, then
 * opens that member's account.
 */
package uk.co.valroro.domain.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import account.AccountRepository
import app.media.NavigationHandler
import app.pagelist.ListState
import app.search.ui.MemberSearchAdapter
import app.search.ui.SearchMembersFragmentBase
import app.search.ui.SearchViewModel
import app.ui.LambdaViewModelFactory
import invite2.PostTracker
import javax.inject.Inject
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

class SearchMembersFragment : SearchMembersFragmentBase() {

    /**
     * Data arguments
     */
    companion object ArgsFactory {
        private const val ARG_QUERY = "ARG_QUERY"
        private const val ARG_SESSION_ID = "ARG_SESSION_ID"

        /**
         * Builds the argument bundle that onCreate reads back; a null query is stored as null and
         * later read as an empty string.
         */
        fun createArguments(query: String?, sessionId: String) =
            Bundle().apply {
                putString(ARG_QUERY, query)
                putString(ARG_SESSION_ID, sessionId)
            }
    }

    @Inject
    internal lateinit var viewModelProvider: javax.inject.Provider<SearchViewModel>

    /**
     * Created on first use, which must come after injection has filled viewModelProvider; the
     * factory hands back whatever the provider builds.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this, LambdaViewModelFactory(viewModelProvider::get))[SearchViewModel::class.java]
    }


    @Inject
    internal lateinit var postTracker: PostTracker
    @Inject
    internal lateinit var accountRepository: AccountRepository
    private val adapter: MemberSearchAdapter = MemberSearchAdapter(::memberClick)

    var query: String = ""

    private var sessionId: String = ""

    override fun getLayoutResId(): Int = R.layout.fragment_search_members

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        query = arguments?.getString(ARG_QUERY).orEmpty()
        arguments?.let {
            // A missing session id leaves sessionId as the empty string.
            it.getString(ARG_SESSION_ID).takeIf { it != null }?.let {
                sessionId = it
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Skipped when the base class has no search view; setQuery with false puts the stored
        // query in the box without submitting it.
        searchView?.let { sv ->
            (findSearchAutoComplete(sv) as? androidx.appcompat.widget.AppCompatAutoCompleteTextView)?.threshold = 0
            sv.setQuery(query, false)
        }
    }

    override fun getSearchHintRes(): Int = R.string.search_members_hint

    override fun isSearchIconInline(): Boolean = false

    override fun onSearchTextChanged(newText: String?) {
        newText?.also {
            query = it
            viewModel.searchPeople(it)
        }
    }

    /**
     * Returns true even when query is null, in which case no search runs.
     */
    override fun onSearchSubmitted(query: String?) = true.also {
        query?.also {
            this.query = it
            viewModel.searchPeople(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView!!.adapter = adapter
        viewModel.results.observe(viewLifecycleOwner) { friends ->
            adapter.submitList(ListState.Refreshing(friends))
        }

        // Searches with the restored query, which may be empty, once the observer is attached.
        onSearchTextChanged(query)
    }

    private fun memberClick(friend: Friend) {
        // If the view model has no query value yet, the literal text "null" is sent as the
        // keyword. The viewer account id passed on the next line is null when no account is signed
        // in.
        postTracker.trackMemberSearchClick(sessionId = sessionId, accountId = friend.id, searchedKeyword = (viewModel.query.value ?: "null"))
        NavigationHandler.create(requireActivity()).navigateToAccount(friend.id.toLong(), accountRepository.getCurrentAccount()?.id?.toLong())
    }
}
