/*
 * Builds the PostsRepository2 from nine dependencies through the module's providePostsRepository.
 * The arguments go through in parameter order: post service, application, media uploader, post
 * API, post-uploaded repository, messaging repository, event bus, paywall source and paywall plan
 * mapper. A null result throws NullPointerException instead of being returned.
 */
package app.di;

import android.app.Application;

import billing2.PaywallPlanMapper;


import events.EventBus;

import billing5.PaywallSource;

import app.posts2.MessagingRepository;

import app.posts2.PostApi;

import app.posts2.PostUploadedRepository;

import app.posts2.PostsRepository2;

import app.posts.service.PostService;

import dagger.internal.Preconditions;

import upload.MediaUploader;

public final class PostsRepository2Provider {
  public static PostsRepository2 provide(AppModule module, PostService postService, Application
      application, MediaUploader mediaUploader, PostApi postApi,
      PostUploadedRepository postUploadedRepository, MessagingRepository messagingRepository, EventBus
      uiEventBus, PaywallSource paywallManager, PaywallPlanMapper paywallPlanMapper) {
    return Preconditions.checkNotNullFromProvides(module.providePostsRepository( postService, application, mediaUploader, postApi, postUploadedRepository, messagingRepository, uiEventBus, paywallManager, paywallPlanMapper));
  }
  
}
