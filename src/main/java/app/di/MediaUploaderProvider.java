/*
 * Builds the MediaUploader by passing Retrofit and the PostMediaUploader, in that order, to the
 * module's provideUploadService; a null result throws NullPointerException.
 */
package app.di;


import retrofit2.Retrofit;

import app.posts.PostMediaUploader;

import dagger.internal.Preconditions;

import upload.MediaUploader;

public final class MediaUploaderProvider {
  public static MediaUploader provide(AppModule module, Retrofit retrofit,
      PostMediaUploader postMediaUploader) {
    return Preconditions.checkNotNullFromProvides(module.provideUploadService( retrofit, postMediaUploader));
  }
  
}
