/*
 * Returns the Gson that the module's provideGson makes from the GsonBuilder; null throws
 * NullPointerException.
 */
package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import dagger.internal.Preconditions;

public final class GsonProvider {
  public static Gson provide(AppModule module, GsonBuilder gsonBuilder) {
    return Preconditions.checkNotNullFromProvides(module.provideGson( gsonBuilder));
  }
  
}
