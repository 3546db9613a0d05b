/*
 * Returns what Preconditions.c gives back for the module's provideGiphyService result, built from
 * the given Retrofit.
 */
package app.di;

import df.a_2;

import app.giphy.GiphyService;

import hh.Retrofit;

import ud.Preconditions;

public final class GiphyServiceProvider implements a_2 {
  public static GiphyService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.c(module.provideGiphyService( retrofit));
  }
  
}
