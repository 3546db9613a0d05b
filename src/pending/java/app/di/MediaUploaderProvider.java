package app.di;

import df.a_2;

import hh.Retrofit;

import app.posts.PostMediaUploader;

import ud.Preconditions;

import upload.MediaUploader;

public final class MediaUploaderProvider implements a_2 {
  public static MediaUploader provide(AppModule module, Retrofit retrofit,
      PostMediaUploader postMediaUploader) {
    // The module method is provideUploadService. It combines Retrofit with the post media
    // uploader.
    return Preconditions.c(module.provideUploadService( retrofit, postMediaUploader));
  }
  
}
