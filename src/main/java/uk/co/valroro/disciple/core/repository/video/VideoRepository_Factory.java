/*
 * Supplies VideoRepository objects from a provider of VideoRepository.ApiFactory. It resolves that
 * provider at each get() and constructs a new repository around the result through newInstance.
 */
package uk.co.valroro.disciple.core.repository.video;

import javax.inject.Provider;

public final class VideoRepository_Factory implements Provider {
  private final Provider<VideoRepository.ApiFactory> apiFactoryProvider;

  public VideoRepository_Factory(Provider<VideoRepository.ApiFactory> apiFactoryProvider) {
    // The provider is stored, not called, so building this factory creates no ApiFactory.
    this.apiFactoryProvider = apiFactoryProvider;
  }

  @Override
  public VideoRepository get() {
    return newInstance(apiFactoryProvider.get());
  }

  public static VideoRepository_Factory create(
      Provider<VideoRepository.ApiFactory> apiFactoryProvider) {
    return new VideoRepository_Factory(apiFactoryProvider);
  }

  public static VideoRepository newInstance(VideoRepository.ApiFactory apiFactory) {
    return new VideoRepository(apiFactory);
  }
}
