package app.di;

import df.a_2;

import hashtag.HashtagService;

import hh.Retrofit;

import ud.Preconditions;

public final class HashtagServiceProvider implements a_2 {
  public static HashtagService provide(AppModule module, Retrofit retrofit) {
    // Builds the hashtag API from the shared Retrofit instance.
    return Preconditions.c(module.provideHashtagsService( retrofit));
  }
  
}
