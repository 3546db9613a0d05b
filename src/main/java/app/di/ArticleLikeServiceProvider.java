/*
 * Passes the ArticleService to the module's provideArticleRepository and returns its
 * ArticleLikeService, throwing NullPointerException if that method returns null.
 */
package app.di;

import article.ArticleService;

import app.articlelike.ArticleLikeService;


import dagger.internal.Preconditions;

public final class ArticleLikeServiceProvider {
  public static ArticleLikeService provide(AppModule module, ArticleService articleLikeService) {
    return Preconditions.checkNotNullFromProvides(module.provideArticleRepository( articleLikeService));
  }
  
}
