package app.di;

import android.app.Application;

import df.a_2;

import playback2.PlaybackSession;

import ud.Preconditions;

public final class PlaybackSessionProvider implements a_2 {
  public static PlaybackSession provide(AppModule module, Application application) {
    // The module method is provideLocalStorage, although the returned type is PlaybackSession.
    return Preconditions.c(module.provideLocalStorage( application));
  }
  
}
