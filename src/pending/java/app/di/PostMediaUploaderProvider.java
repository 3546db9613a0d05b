package app.di;

import android.app.Application;

import df.a_2;

import app.posts.PostMediaUploader;

import ud.Preconditions;

public final class PostMediaUploaderProvider implements a_2 {
  public static PostMediaUploader provide(AppModule module, Application application) {
    // The module method is provideAwsUploader. It needs the Application.
    return Preconditions.c(module.provideAwsUploader( application));
  }
  
}
