package app.di;

import app.cache.PostCache;

import df.a_2;

import ud.Preconditions;

public final class PostCacheProvider implements a_2 {
  public static PostCache provide(AppModule module) {
    // The only provider here with no dependencies besides the module.
    return Preconditions.c(module.providePostCache());
  }
  
}
