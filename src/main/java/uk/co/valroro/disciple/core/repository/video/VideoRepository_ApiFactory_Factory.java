/*
 * Supplies VideoRepository.ApiFactory, the nested type that VideoRepository_Factory in this
 * package takes through a provider. Each get() resolves a Retrofit and an OkHttpClient and
 * constructs a new ApiFactory with them through newInstance.
 */
package uk.co.valroro.disciple.core.repository.video;

import javax.inject.Provider;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

public final class VideoRepository_ApiFactory_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public VideoRepository_ApiFactory_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.retrofitProvider = retrofitProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public VideoRepository.ApiFactory get() {
    // Retrofit is requested before OkHttpClient, following Java's left-to-right argument
    // evaluation; both are fetched afresh on each call.
    return newInstance(retrofitProvider.get(), okHttpClientProvider.get());
  }

  public static VideoRepository_ApiFactory_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new VideoRepository_ApiFactory_Factory(retrofitProvider, okHttpClientProvider);
  }

  public static VideoRepository.ApiFactory newInstance(Retrofit retrofit,
      OkHttpClient okHttpClient) {
    return new VideoRepository.ApiFactory(retrofit, okHttpClient);
  }
}
