/*
 * Passes the HashtagService to the module's provideHashtagsRepository and returns the
 * HashtagRepository; null throws NullPointerException.
 */
package app.di;


import hashtag.HashtagService;

import app.hashtags2.HashtagRepository;

import dagger.internal.Preconditions;

public final class HashtagRepositoryProvider {
  public static HashtagRepository provide(AppModule module, HashtagService hashtagService) {
    return Preconditions.checkNotNullFromProvides(module.provideHashtagsRepository( hashtagService));
  }
  
}
