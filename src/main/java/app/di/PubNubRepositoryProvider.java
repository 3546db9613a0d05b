/*
 * Returns the PubnubKeyProvider that the module's providePubNubRepository makes from the
 * StartupService, throwing NullPointerException on null.
 */
package app.di;


import startup2.StartupService;

import pubnub.PubnubKeyProvider;

import dagger.internal.Preconditions;

public final class PubNubRepositoryProvider {
  public static PubnubKeyProvider provide(AppModule module, StartupService pubNubService) {
    return Preconditions.checkNotNullFromProvides(module.providePubNubRepository( pubNubService));
  }
  
}
