package app.di;

import df.a_2;

import hashtag.HashtagService;

import app.hashtags2.HashtagRepository;

import ud.Preconditions;

public final class HashtagRepositoryProvider implements a_2 {
  public static HashtagRepository provide(AppModule module, HashtagService hashtagService) {
    // The module method is provideHashtagsRepository, plural, for a single HashtagRepository.
    return Preconditions.c(module.provideHashtagsRepository( hashtagService));
  }
  
}
