/*
 * Returns the module's providePostCache result, which needs no inputs; null throws
 * NullPointerException.
 */
package app.di;

import app.cache.PostCache;


import dagger.internal.Preconditions;

public final class PostCacheProvider {
  public static PostCache provide(AppModule module) {
    return Preconditions.checkNotNullFromProvides(module.providePostCache());
  }
  
}
