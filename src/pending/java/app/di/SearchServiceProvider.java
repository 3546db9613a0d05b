package app.di;

import df.a_2;

import hh.Retrofit;

import mentions2.SearchService;

import ud.Preconditions;

public final class SearchServiceProvider implements a_2 {
  public static SearchService provide(AppModule module, Retrofit retrofit) {
    // The module method is provideMentionsService, although the returned type is SearchService.
    return Preconditions.c(module.provideMentionsService( retrofit));
  }
  
}
