/*
 * Static setters that each write one dependency into a SearchFragment field. Each one assigns a
 * separate field, so they can be called in any order, and none checks its argument for null.
 */
package app.search.ui;

import account.AccountRepository;

import javax.inject.Provider;

import invite2.PostTracker;

import paywall.ui.PaywallNavigation;

import uk.co.valroro.domain.search.SearchFragment;

public final class SearchFragmentInjector {
  public static void injectAccountRepository(SearchFragment instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  public static void injectNavigator(SearchFragment instance,
      PaywallNavigation.PaywallNavigationFactory navigator) {
    // The navigator parameter is stored in the paywallNavigationFactory field, even though the
    // method name differs.
    instance.paywallNavigationFactory = navigator;
  }

  public static void injectPostTracker(SearchFragment instance, PostTracker postTracker) {
    instance.postTracker = postTracker;
  }

  public static void injectViewModelProvider(SearchFragment instance,
      Provider<SearchViewModel> viewModelProvider) {
    instance.viewModelProvider = viewModelProvider;
  }
}
