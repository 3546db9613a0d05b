package app.di;

import df.a_2;

import gg.z_2;

import hh.Retrofit;

import ud.Preconditions;

import app.video.ads.VideoAdsService;

public final class VideoAdsServiceProvider implements a_2 {
  public static VideoAdsService provide(AppModule module, Retrofit retrofit,
      z_2 httpClient) {
    // Takes both Retrofit and a separate z_2 client, passed in as httpClient.
    return Preconditions.c(module.provideVideoService( retrofit, httpClient));
  }
  
}
