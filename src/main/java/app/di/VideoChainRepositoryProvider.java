/*
 * Returns the VideoChainRepository that the module's provideVideoRepository builds from the
 * VideoAdsService, throwing NullPointerException on null.
 */
package app.di;


import dagger.internal.Preconditions;

import app.video.VideoChainRepository;

import app.video.ads.VideoAdsService;

public final class VideoChainRepositoryProvider {
  public static VideoChainRepository provide(AppModule module, VideoAdsService videoAdsService) {
    return Preconditions.checkNotNullFromProvides(module.provideVideoRepository( videoAdsService));
  }
  
}
