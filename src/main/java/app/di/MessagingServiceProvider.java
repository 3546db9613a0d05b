/*
 * Returns the MessagingService that the module's provideMessagingService builds from the
 * application, PubNubFactory and Gson, in that order, throwing NullPointerException if the result
 * is null.
 */
package app.di;

import android.app.Application;

import app.messaging2.MessagingService;

import com.google.gson.Gson;


import app.messaging.PubNubFactory;

import dagger.internal.Preconditions;

public final class MessagingServiceProvider {
  public static MessagingService provide(AppModule module, Application application,
      PubNubFactory pubNubFactory, Gson gson) {
    return Preconditions.checkNotNullFromProvides(module.provideMessagingService( application, pubNubFactory, gson));
  }
  
}
