/*
 * Constructs FriendAccountRepository objects from a Retrofit and a FriendAccountConverter, each
 * held as a provider. get() queries both providers, Retrofit first, and hands the pair to
 * newInstance, which calls the constructor. A FriendAccountConverter_Factory from this package
 * makes a new converter on each get(). If that factory is the provider used here, each repository
 * receives its own converter.
 */
package uk.co.valroro.disciple.core.repository.friendaccount;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FriendAccountRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<FriendAccountConverter> friendAccountConverterProvider;

  public FriendAccountRepository_Factory(Provider<Retrofit> retrofitProvider,
      Provider<FriendAccountConverter> friendAccountConverterProvider) {
    this.retrofitProvider = retrofitProvider;
    this.friendAccountConverterProvider = friendAccountConverterProvider;
  }

  @Override
  public FriendAccountRepository get() {
    return newInstance(retrofitProvider.get(), friendAccountConverterProvider.get());
  }

  public static FriendAccountRepository_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<FriendAccountConverter> friendAccountConverterProvider) {
    return new FriendAccountRepository_Factory(retrofitProvider, friendAccountConverterProvider);
  }

  public static FriendAccountRepository newInstance(Retrofit retrofit,
      FriendAccountConverter friendAccountConverter) {
    return new FriendAccountRepository(retrofit, friendAccountConverter);
  }
}
