package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import df.a_2;

import ud.Preconditions;

public final class GsonProvider implements a_2 {
  public static Gson provide(AppModule module, GsonBuilder gsonBuilder) {
    // The Gson returned here comes from the injected builder, so settings made on that builder
    // apply to it.
    return Preconditions.c(module.provideGson( gsonBuilder));
  }
  
}
