/*
 * Static setters that each write one dependency into a SearchArticlesFragment field. Each one
 * assigns a separate field, so they can be called in any order, and none checks its argument for
 * null.
 */
package app.search.ui;

import javax.inject.Provider;

import invite2.PostTracker;

import billing7.SubscriptionRepository;

import paywall.ui.PaywallNavigation;

import uk.co.valroro.domain.search.SearchArticlesFragment;

public final class SearchArticlesFragmentInjector {
  public static void injectPaywallNavigationFactory(SearchArticlesFragment instance,
      PaywallNavigation.PaywallNavigationFactory paywallNavigationFactory) {
    instance.paywallNavigationFactory = paywallNavigationFactory;
  }

  public static void injectPostTracker(SearchArticlesFragment instance,
      PostTracker postTracker) {
    instance.postTracker = postTracker;
  }

  public static void injectSubscriptionRepository(SearchArticlesFragment instance,
      SubscriptionRepository subscriptionRepository) {
    instance.subscriptionRepository = subscriptionRepository;
  }

  public static void injectViewModelProvider(SearchArticlesFragment instance,
      Provider<SearchViewModel> viewModelProvider) {
    // The provider itself is stored rather than a SearchViewModel, so the fragment decides when
    // get is called.
    instance.viewModelProvider = viewModelProvider;
  }
}
