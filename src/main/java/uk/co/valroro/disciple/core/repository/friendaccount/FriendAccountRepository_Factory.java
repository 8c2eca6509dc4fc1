package uk.co.valroro.disciple.core.repository.friendaccount;

import if_.a_2;

import rh.u_2;

/**
 * Builds FriendAccountRepository from u_2 and a FriendAccountConverter.
 */
public final class FriendAccountRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<FriendAccountConverter> friendAccountConverterProvider;

  public FriendAccountRepository_Factory(a_2<u_2> retrofitProvider,
      a_2<FriendAccountConverter> friendAccountConverterProvider) {
    this.retrofitProvider = retrofitProvider;
    this.friendAccountConverterProvider = friendAccountConverterProvider;
  }

  @Override
  public FriendAccountRepository get() {
    // u_2 is read before the converter, matching the constructor order.
    return newInstance(retrofitProvider.get(), friendAccountConverterProvider.get());
  }

  public static FriendAccountRepository_Factory create(a_2<u_2> retrofitProvider,
      a_2<FriendAccountConverter> friendAccountConverterProvider) {
    return new FriendAccountRepository_Factory(retrofitProvider, friendAccountConverterProvider);
  }

  /**
   * Lets callers supply both dependencies directly without providers.
   */
  public static FriendAccountRepository newInstance(u_2 retrofit,
      FriendAccountConverter friendAccountConverter) {
    return new FriendAccountRepository(retrofit, friendAccountConverter);
  }
}
