/*
 * Returns the module's provideArticleService result for the given Retrofit, or throws
 * NullPointerException if it is null.
 */
package app.di;

import article.ArticleService;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ArticleServiceProvider {
  public static ArticleService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideArticleService( retrofit));
  }
  
}
