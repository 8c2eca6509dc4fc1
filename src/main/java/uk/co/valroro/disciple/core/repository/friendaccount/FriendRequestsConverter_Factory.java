/*
 * Supplies FriendRequestsConverter objects, which take no dependencies. A single factory lives in
 * InstanceHolder and create always returns it, while get() and newInstance construct a new
 * converter on every call.
 */
package uk.co.valroro.disciple.core.repository.friendaccount;

import javax.inject.Provider;

public final class FriendRequestsConverter_Factory implements Provider {
  @Override
  public FriendRequestsConverter get() {
    return newInstance();
  }

  public static FriendRequestsConverter_Factory create() {
    return InstanceHolder.instance();
  }

  public static FriendRequestsConverter newInstance() {
    return new FriendRequestsConverter();
  }

  /**
   * INSTANCE is created by class initialization, which the JVM runs once, when this holder is
   * first accessed.
   */
  public static final class InstanceHolder {
    private static final FriendRequestsConverter_Factory INSTANCE = new FriendRequestsConverter_Factory();

    private InstanceHolder() {}

    public static FriendRequestsConverter_Factory instance() {
      return INSTANCE;
    }
  }
}
