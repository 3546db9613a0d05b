/*
 * Returns the GiphyRepository from the module's provideGiphyRepository given the GiphyService;
 * null throws NullPointerException.
 */
package app.di;


import giphy2.GiphyRepository;

import app.giphy.GiphyService;

import dagger.internal.Preconditions;

public final class GiphyRepositoryProvider {
  public static GiphyRepository provide(AppModule module, GiphyService giphyService) {
    return Preconditions.checkNotNullFromProvides(module.provideGiphyRepository( giphyService));
  }
  
}
