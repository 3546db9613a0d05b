package app.di;

import df.a_2;

import ud.Preconditions;

import app.video.VideoChainRepository;

import app.video.ads.VideoAdsService;

public final class VideoChainRepositoryProvider implements a_2 {
  public static VideoChainRepository provide(AppModule module, VideoAdsService videoAdsService) {
    // The module method is provideVideoRepository. It takes only the ads service.
    return Preconditions.c(module.provideVideoRepository( videoAdsService));
  }
  
}
