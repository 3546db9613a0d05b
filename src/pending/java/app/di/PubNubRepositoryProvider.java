package app.di;

import df.a_2;

import startup2.StartupService;

import pubnub.PubnubKeyProvider;

import ud.Preconditions;

public final class PubNubRepositoryProvider implements a_2 {
  public static PubnubKeyProvider provide(AppModule module, StartupService pubNubService) {
    // The module method is providePubNubRepository. It returns the key provider built from
    // StartupService.
    return Preconditions.c(module.providePubNubRepository( pubNubService));
  }
  
}
