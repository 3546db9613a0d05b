/*
 * Builds the PostApi from seven dependencies via the module's providePostsRepositoryV2, keeping
 * the argument order: application, post service, post cache, messaging repository, event bus,
 * paywall source and paywall plan mapper. A null return throws NullPointerException rather than
 * reaching callers.
 */
package app.di;

import android.app.Application;

import billing2.PaywallPlanMapper;

import app.cache.PostCache;


import events.EventBus;

import billing5.PaywallSource;

import app.posts2.MessagingRepository;

import app.posts2.PostApi;

import app.posts.service.PostService;

import dagger.internal.Preconditions;

public final class PostApiProvider {
  public static PostApi provide(AppModule module, Application application,
      PostService postService, PostCache postCache, MessagingRepository
      messagingRepository, EventBus eventBus, PaywallSource paywallManager,
      PaywallPlanMapper paywallPlanMapper) {
    return Preconditions.checkNotNullFromProvides(module.providePostsRepositoryV2( application, postService, postCache, messagingRepository, eventBus, paywallManager, paywallPlanMapper));
  }
  
}
