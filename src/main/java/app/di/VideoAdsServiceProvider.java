/*
 * Returns the VideoAdsService that the module's provideVideoService builds from Retrofit and the
 * OkHttpClient, in that order, throwing NullPointerException on null.
 */
package app.di;



import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import app.video.ads.VideoAdsService;

public final class VideoAdsServiceProvider {
  public static VideoAdsService provide(AppModule module, Retrofit retrofit,
      OkHttpClient httpClient) {
    return Preconditions.checkNotNullFromProvides(module.provideVideoService( retrofit, httpClient));
  }
  
}
