/*
 * Provides FriendAccountConverter objects, which need no dependencies, through a single shared
 * factory. create returns that shared factory, while get() and newInstance each construct a fresh
 * converter on every call.
 */
package uk.co.valroro.disciple.core.repository.friendaccount;

import javax.inject.Provider;

public final class FriendAccountConverter_Factory implements Provider {
  @Override
  public FriendAccountConverter get() {
    return newInstance();
  }

  public static FriendAccountConverter_Factory create() {
    return InstanceHolder.instance();
  }

  public static FriendAccountConverter newInstance() {
    return new FriendAccountConverter();
  }

  /**
   * This is the holder idiom: the JVM creates INSTANCE once, when this class is first used.
   */
  public static final class InstanceHolder {
    private static final FriendAccountConverter_Factory INSTANCE = new FriendAccountConverter_Factory();

    private InstanceHolder() {}

    public static FriendAccountConverter_Factory instance() {
      return INSTANCE;
    }
  }
}
