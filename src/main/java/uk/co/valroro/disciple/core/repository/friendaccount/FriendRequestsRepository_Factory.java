/*
 * Builds FriendRequestsRepository objects from a Retrofit, a FriendRequestsConverter and a
 * SendRequestError.Factory, taking each from its own provider. On every get() the three providers
 * are read in that order, and the results go to newInstance, which passes them positionally to the
 * constructor. Sibling factories in this package build the last two.
 * FriendRequestsConverter_Factory and SendRequestError_Factory_Factory each keep one shared
 * factory but create a new object on each get().
 */
package uk.co.valroro.disciple.core.repository.friendaccount;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FriendRequestsRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<FriendRequestsConverter> friendRequestsConverterProvider;

  /**
   * SendRequestError.Factory is the Factory class nested in SendRequestError, and it is what this
   * provider yields.
   */
  private final Provider<SendRequestError.Factory> sendRequestErrorFactoryProvider;

  public FriendRequestsRepository_Factory(Provider<Retrofit> retrofitProvider,
      Provider<FriendRequestsConverter> friendRequestsConverterProvider,
      Provider<SendRequestError.Factory> sendRequestErrorFactoryProvider) {
    this.retrofitProvider = retrofitProvider;
    this.friendRequestsConverterProvider = friendRequestsConverterProvider;
    this.sendRequestErrorFactoryProvider = sendRequestErrorFactoryProvider;
  }

  @Override
  public FriendRequestsRepository get() {
    // Arguments are evaluated left to right, so Retrofit is fetched before the converter and the
    // error factory.
    return newInstance(retrofitProvider.get(), friendRequestsConverterProvider.get(), sendRequestErrorFactoryProvider.get());
  }

  public static FriendRequestsRepository_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<FriendRequestsConverter> friendRequestsConverterProvider,
      Provider<SendRequestError.Factory> sendRequestErrorFactoryProvider) {
    return new FriendRequestsRepository_Factory(retrofitProvider, friendRequestsConverterProvider, sendRequestErrorFactoryProvider);
  }

  public static FriendRequestsRepository newInstance(Retrofit retrofit,
      FriendRequestsConverter friendRequestsConverter,
      SendRequestError.Factory sendRequestErrorFactory) {
    return new FriendRequestsRepository(retrofit, friendRequestsConverter, sendRequestErrorFactory);
  }
}
