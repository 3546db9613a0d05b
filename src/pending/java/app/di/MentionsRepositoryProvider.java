package app.di;

import df.a_2;

import mentions.MentionsRepository;

import mentions2.SearchService;

import ud.Preconditions;

public final class MentionsRepositoryProvider implements a_2 {
  public static MentionsRepository provide(AppModule module, SearchService searchService) {
    // The module method is provideMentionsRepository. It builds on SearchService.
    return Preconditions.c(module.provideMentionsRepository( searchService));
  }
  
}
