/*
 * Assembles a CommentsRepository from six dependencies: application, event bus, comment service,
 * post API, post cache and media uploader, forwarded in that order to the module's
 * provideCommentsRepository; a null result throws NullPointerException.
 */
package app.di;

import android.app.Application;

import app.cache.PostCache;

import app.comments3.CommentsRepository;

import app.comments.CommentService;


import events.EventBus;

import app.posts2.PostApi;

import dagger.internal.Preconditions;

import upload.MediaUploader;

public final class CommentsRepositoryProvider {
  public static CommentsRepository provide(AppModule module, Application application,
      EventBus eventBus, CommentService commentService, PostApi postApi, PostCache
      postCache, MediaUploader mediaUploader) {
    return Preconditions.checkNotNullFromProvides(module.provideCommentsRepository( application, eventBus, commentService, postApi, postCache, mediaUploader));
  }
  
}
