package app.search.ui;

import app.account2.AccountRepository;

import df.a_2;

import invite2.PostTracker;

import paywall.ui.PaywallNavigation;

import uk.co.valroro.domain.search.SearchFragment;

public final class SearchFragmentInjector {
  /**
   * These setters only assign fields; calling one twice simply overwrites the earlier value.
   */
  public static void injectAccountRepository(SearchFragment instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }

  /**
   * The navigator parameter is stored in the paywallNavigationFactory field.
   */
  public static void injectNavigator(SearchFragment instance,
      PaywallNavigation.PaywallNavigationFactory navigator) {
    instance.paywallNavigationFactory = navigator;
  }

  public static void injectPostTracker(SearchFragment instance, PostTracker postTracker) {
    instance.postTracker = postTracker;
  }

  public static void injectViewModelProvider(SearchFragment instance,
      a_2<SearchViewModel> viewModelProvider) {
    instance.viewModelProvider = viewModelProvider;
  }
}
