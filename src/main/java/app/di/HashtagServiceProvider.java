/*
 * Returns the HashtagService from the module's provideHashtagsService for Retrofit, throwing
 * NullPointerException if null.
 */
package app.di;


import hashtag.HashtagService;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class HashtagServiceProvider {
  public static HashtagService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideHashtagsService( retrofit));
  }
  
}
