package uk.co.valroro.disciple.core.repository.video;

import if_.a_2;

import rh.u_2;

import tg.z_2;

/**
 * Builds the nested VideoRepository.ApiFactory, which VideoRepository_Factory then consumes.
 */
public final class VideoRepository_ApiFactory_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<z_2> okHttpClientProvider;

  public VideoRepository_ApiFactory_Factory(
      a_2<u_2> retrofitProvider,
      a_2<z_2> okHttpClientProvider) {
    this.retrofitProvider = retrofitProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public VideoRepository.ApiFactory get() {
    // The u_2 provider is resolved before the z_2 provider.
    return newInstance(retrofitProvider.get(), okHttpClientProvider.get());
  }

  public static VideoRepository_ApiFactory_Factory create(
      a_2<u_2> retrofitProvider,
      a_2<z_2> okHttpClientProvider) {
    return new VideoRepository_ApiFactory_Factory(retrofitProvider, okHttpClientProvider);
  }

  /**
   * Parameter order matches the ApiFactory constructor.
   */
  public static VideoRepository.ApiFactory newInstance(u_2 retrofit,
      z_2 okHttpClient) {
    return new VideoRepository.ApiFactory(retrofit, okHttpClient);
  }
}
