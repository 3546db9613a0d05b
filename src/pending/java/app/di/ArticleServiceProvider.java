package app.di;

import article.ArticleService;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class ArticleServiceProvider implements a_2 {
  public static ArticleService provide(AppModule module, Retrofit retrofit) {
    // Builds the article API from the shared Retrofit instance.
    return Preconditions.c(module.provideArticleService( retrofit));
  }
  
}
