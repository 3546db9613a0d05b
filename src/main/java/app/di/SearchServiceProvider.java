/*
 * Returns the SearchService from the module's provideMentionsService for Retrofit; null throws
 * NullPointerException.
 */
package app.di;


import retrofit2.Retrofit;

import mentions2.SearchService;

import dagger.internal.Preconditions;

public final class SearchServiceProvider {
  public static SearchService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideMentionsService( retrofit));
  }
  
}
