package app.di;

import android.app.Application;

import df.a_2;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.video.cache.VideoCache;

public final class VideoCacheProvider implements a_2 {
  public static VideoCache provide(AppModule2 module, Application application) {
    // Comes from AppModule2, not AppModule, and needs the Application.
    return Preconditions.c(module.provideVideoCache( application));
  }
  
}
