/*
 * Passes the SearchService to the module's provideMentionsRepository and returns the
 * MentionsRepository, throwing NullPointerException on null.
 */
package app.di;


import mentions.MentionsRepository;

import mentions2.SearchService;

import dagger.internal.Preconditions;

public final class MentionsRepositoryProvider {
  public static MentionsRepository provide(AppModule module, SearchService searchService) {
    return Preconditions.checkNotNullFromProvides(module.provideMentionsRepository( searchService));
  }
  
}
