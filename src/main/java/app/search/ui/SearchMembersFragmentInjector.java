/*
 * Static setters that each write one dependency into a SearchMembersFragment field. Each one
 * assigns a separate field, so they can be called in any order, and none checks its argument for
 * null.
 */
package app.search.ui;

import account.AccountRepository;

import javax.inject.Provider;

import invite2.PostTracker;

import uk.co.valroro.domain.search.SearchMembersFragment;

public final class SearchMembersFragmentInjector {
  public static void injectAccountRepository(SearchMembersFragment instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  public static void injectPostTracker(SearchMembersFragment instance, PostTracker postTracker) {
    instance.postTracker = postTracker;
  }

  public static void injectViewModelProvider(SearchMembersFragment instance,
      Provider<SearchViewModel> viewModelProvider) {
    instance.viewModelProvider = viewModelProvider;
  }
}
