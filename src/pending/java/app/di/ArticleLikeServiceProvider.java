package app.di;

import article.ArticleService;

import app.articlelike.ArticleLikeService;

import df.a_2;

import ud.Preconditions;

public final class ArticleLikeServiceProvider implements a_2 {
  public static ArticleLikeService provide(AppModule module, ArticleService articleLikeService) {
    // The module method is provideArticleRepository, although the returned type is
    // ArticleLikeService.
    return Preconditions.c(module.provideArticleRepository( articleLikeService));
  }
  
}
