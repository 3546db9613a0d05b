/*
 * Forwards the app repository and PubnubKeyProvider, in that order, to the module's
 * providePubNubFactory and returns the PubNubFactory that Preconditions.c gives back.
 */
package app.di;

import df.a_2;

import app.messaging.PubNubFactory;

import pubnub.PubnubKeyProvider;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class PubNubFactoryProvider implements a_2 {
  public static PubNubFactory provide(AppModule module, AppRepository appRepository,
      PubnubKeyProvider provider) {
    return Preconditions.c(module.providePubNubFactory( appRepository, provider));
  }
  
}
