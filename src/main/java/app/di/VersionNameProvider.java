/*
 * Returns AppModule2's versionName string; a null value throws NullPointerException.
 */
package app.di;


import dagger.internal.Preconditions;

public final class VersionNameProvider {
  public static String provide(AppModule2 module) {
    return Preconditions.checkNotNullFromProvides(module.versionName());
  }
  
}
