package app.di;

import android.app.Application;

import app.messaging2.MessagingService;

import com.google.gson.Gson;

import df.a_2;

import app.messaging.PubNubFactory;

import ud.Preconditions;

public final class MessagingServiceProvider implements a_2 {
  public static MessagingService provide(AppModule module, Application application,
      PubNubFactory pubNubFactory, Gson gson) {
    // Needs the Application, the PubNub factory and the shared Gson instance.
    return Preconditions.c(module.provideMessagingService( application, pubNubFactory, gson));
  }
  
}
