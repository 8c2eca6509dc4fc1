/*
 * Supplies MentionsRepositoryImpl objects from a Retrofit provider. create wraps the provider, and
 * each get() resolves a Retrofit and hands it to newInstance, so every call yields a new
 * repository.
 */
package uk.co.valroro.disciple.core.repository.mentions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class MentionsRepositoryImpl_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  public MentionsRepositoryImpl_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MentionsRepositoryImpl get() {
    return newInstance(retrofitProvider.get());
  }

  public static MentionsRepositoryImpl_Factory create(Provider<Retrofit> retrofitProvider) {
    return new MentionsRepositoryImpl_Factory(retrofitProvider);
  }

  /**
   * Bypasses the provider, for callers that already hold a Retrofit.
   */
  public static MentionsRepositoryImpl newInstance(Retrofit retrofit) {
    return new MentionsRepositoryImpl(retrofit);
  }
}
