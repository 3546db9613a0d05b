/*
 * Returns the PostMediaUploader from the module's provideAwsUploader given the application,
 * throwing NullPointerException on null.
 */
package app.di;

import android.app.Application;


import app.posts.PostMediaUploader;

import dagger.internal.Preconditions;

public final class PostMediaUploaderProvider {
  public static PostMediaUploader provide(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideAwsUploader( application));
  }
  
}
