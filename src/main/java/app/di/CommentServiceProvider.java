/*
 * Returns the CommentService built by the module's provideCommentsService from Retrofit, throwing
 * NullPointerException if it is null.
 */
package app.di;

import app.comments.CommentService;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class CommentServiceProvider {
  public static CommentService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideCommentsService( retrofit));
  }
  
}
