/*
 * Returns the PostService from the module's providePostsService for Retrofit; null throws
 * NullPointerException.
 */
package app.di;


import retrofit2.Retrofit;

import app.posts.service.PostService;

import dagger.internal.Preconditions;

public final class PostServiceProvider {
  public static PostService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.providePostsService( retrofit));
  }
  
}
