package uk.co.valroro.disciple.core.repository.video;

import if_.a_2;

/**
 * Depends only on an ApiFactory provider; each get() resolves it again and returns a new
 * VideoRepository.
 */
public final class VideoRepository_Factory implements a_2 {
  private final a_2<VideoRepository.ApiFactory> apiFactoryProvider;

  public VideoRepository_Factory(a_2<VideoRepository.ApiFactory> apiFactoryProvider) {
    this.apiFactoryProvider = apiFactoryProvider;
  }

  @Override
  public VideoRepository get() {
    return newInstance(apiFactoryProvider.get());
  }

  public static VideoRepository_Factory create(
      a_2<VideoRepository.ApiFactory> apiFactoryProvider) {
    return new VideoRepository_Factory(apiFactoryProvider);
  }

  /**
   * Direct construction from an already-built ApiFactory.
   */
  public static VideoRepository newInstance(VideoRepository.ApiFactory apiFactory) {
    return new VideoRepository(apiFactory);
  }
}
