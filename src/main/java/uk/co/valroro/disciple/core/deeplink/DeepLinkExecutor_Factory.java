/*
 * Assembles DeepLinkExecutor instances from five providers: an integer version code, a
 * PostService, a MembershipApi, a NotificationHub and an AnalyticsRepository. The constructor and
 * create only store the providers, and nothing is resolved until get runs. get reads each provider
 * once, in field order, and hands the values to newInstance, which calls the DeepLinkExecutor
 * constructor. newInstance can also be called directly when the five dependencies are already at
 * hand.
 */
package uk.co.valroro.disciple.core.deeplink;

import javax.inject.Provider;

import app.posts.service.PostService;

import membership.MembershipApi;

import app.account2.NotificationHub;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;

public final class DeepLinkExecutor_Factory implements Provider {
  /**
   * The version code arrives boxed as an Integer and is unboxed to int when passed to newInstance,
   * so a null from this provider makes get throw a NullPointerException.
   */
  private final Provider<Integer> versionCodeProvider;

  private final Provider<PostService> postsServiceProvider;

  private final Provider<MembershipApi> membersServiceProvider;

  private final Provider<NotificationHub> accountNotificationsRepositoryProvider;

  private final Provider<AnalyticsRepository> analyticsRepositoryProvider;

  public DeepLinkExecutor_Factory(
      Provider<Integer> versionCodeProvider,
      Provider<PostService> postsServiceProvider,
      Provider<MembershipApi> membersServiceProvider,
      Provider<NotificationHub> accountNotificationsRepositoryProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    this.versionCodeProvider = versionCodeProvider;
    this.postsServiceProvider = postsServiceProvider;
    this.membersServiceProvider = membersServiceProvider;
    this.accountNotificationsRepositoryProvider = accountNotificationsRepositoryProvider;
    this.analyticsRepositoryProvider = analyticsRepositoryProvider;
  }

  @Override
  public DeepLinkExecutor get() {
    // Each call resolves all five providers again and builds a new executor; the argument order
    // matches the newInstance parameters, whose declared types all differ.
    return newInstance(
        versionCodeProvider.get(),
        postsServiceProvider.get(),
        membersServiceProvider.get(),
        accountNotificationsRepositoryProvider.get(),
        analyticsRepositoryProvider.get());
  }

  /**
   * Does the same as the constructor: the providers are stored unresolved.
   */
  public static DeepLinkExecutor_Factory create(
      Provider<Integer> versionCodeProvider,
      Provider<PostService> postsServiceProvider,
      Provider<MembershipApi> membersServiceProvider,
      Provider<NotificationHub> accountNotificationsRepositoryProvider,
      Provider<AnalyticsRepository> analyticsRepositoryProvider) {
    return new DeepLinkExecutor_Factory(
        versionCodeProvider,
        postsServiceProvider,
        membersServiceProvider,
        accountNotificationsRepositoryProvider,
        analyticsRepositoryProvider);
  }

  public static DeepLinkExecutor newInstance(
      int versionCode,
      PostService postsService,
      MembershipApi membersService,
      NotificationHub accountNotificationsRepository,
      AnalyticsRepository analyticsRepository) {
    return new DeepLinkExecutor(
        versionCode, postsService, membersService, accountNotificationsRepository,
        analyticsRepository);
  }
}
