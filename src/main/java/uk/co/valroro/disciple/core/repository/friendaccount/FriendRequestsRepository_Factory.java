package uk.co.valroro.disciple.core.repository.friendaccount;

import if_.a_2;

import rh.u_2;

/**
 * Builds FriendRequestsRepository from u_2, the requests converter, and a
 * SendRequestError.Factory.
 */
public final class FriendRequestsRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<FriendRequestsConverter> friendRequestsConverterProvider;

  /**
   * SendRequestError.Factory is the nested factory type, itself supplied by
   * SendRequestError_Factory_Factory.
   */
  private final a_2<SendRequestError.Factory> sendRequestErrorFactoryProvider;

  public FriendRequestsRepository_Factory(a_2<u_2> retrofitProvider,
      a_2<FriendRequestsConverter> friendRequestsConverterProvider,
      a_2<SendRequestError.Factory> sendRequestErrorFactoryProvider) {
    this.retrofitProvider = retrofitProvider;
    this.friendRequestsConverterProvider = friendRequestsConverterProvider;
    this.sendRequestErrorFactoryProvider = sendRequestErrorFactoryProvider;
  }

  @Override
  public FriendRequestsRepository get() {
    // Each call asks all three providers in constructor order, so a new error factory may be built
    // each time.
    return newInstance(retrofitProvider.get(), friendRequestsConverterProvider.get(), sendRequestErrorFactoryProvider.get());
  }

  public static FriendRequestsRepository_Factory create(a_2<u_2> retrofitProvider,
      a_2<FriendRequestsConverter> friendRequestsConverterProvider,
      a_2<SendRequestError.Factory> sendRequestErrorFactoryProvider) {
    return new FriendRequestsRepository_Factory(retrofitProvider, friendRequestsConverterProvider, sendRequestErrorFactoryProvider);
  }

  public static FriendRequestsRepository newInstance(u_2 retrofit,
      FriendRequestsConverter friendRequestsConverter,
      SendRequestError.Factory sendRequestErrorFactory) {
    return new FriendRequestsRepository(retrofit, friendRequestsConverter, sendRequestErrorFactory);
  }
}
