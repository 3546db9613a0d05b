package app.di;

import df.a_2;

import giphy2.GiphyRepository;

import app.giphy.GiphyService;

import ud.Preconditions;

public final class GiphyRepositoryProvider implements a_2 {
  public static GiphyRepository provide(AppModule module, GiphyService giphyService) {
    // Passes the module's GiphyRepository through Preconditions.c.
    return Preconditions.c(module.provideGiphyRepository( giphyService));
  }
  
}
