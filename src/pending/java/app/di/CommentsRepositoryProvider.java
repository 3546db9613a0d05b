package app.di;

import android.app.Application;

import app.cache.PostCache;

import app.comments3.CommentsRepository;

import app.comments.CommentService;

import df.a_2;

import events.EventBus;

import app.posts2.PostApi;

import ud.Preconditions;

import upload.MediaUploader;

public final class CommentsRepositoryProvider implements a_2 {
  public static CommentsRepository provide(AppModule module, Application application,
      EventBus eventBus, CommentService commentService, PostApi postApi, PostCache
      postCache, MediaUploader mediaUploader) {
    // Six dependencies are passed in declaration order. The shared PostCache and MediaUploader are
    // reused from their own providers.
    return Preconditions.c(module.provideCommentsRepository( application, eventBus, commentService, postApi, postCache, mediaUploader));
  }
  
}
