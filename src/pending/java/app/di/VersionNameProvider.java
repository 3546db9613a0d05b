package app.di;

import df.a_2;

import ud.Preconditions;

public final class VersionNameProvider implements a_2 {
  public static String provide(AppModule2 module) {
    // The only provider here that takes AppModule2 and nothing else.
    return Preconditions.c(module.versionName());
  }
  
}
