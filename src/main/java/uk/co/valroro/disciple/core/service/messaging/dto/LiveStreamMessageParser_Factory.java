/*
 * Supplies new LiveStreamMessageParser objects through Dagger's Provider interface; each get call
 * builds a fresh parser via newInstance, which takes no arguments.
 */
package uk.co.valroro.disciple.core.service.messaging.dto;

import javax.inject.Provider;

public final class LiveStreamMessageParser_Factory implements Provider {
  @Override
  public LiveStreamMessageParser get() {
    return newInstance();
  }

  public static LiveStreamMessageParser_Factory create() {
    // Returns the one shared factory; it holds no state, so a single instance serves every caller.
    return InstanceHolder.getInstance();
  }

  public static LiveStreamMessageParser newInstance() {
    return new LiveStreamMessageParser();
  }

  public static final class InstanceHolder {
    private static final LiveStreamMessageParser_Factory INSTANCE = new LiveStreamMessageParser_Factory();

    private InstanceHolder() {}

    public static LiveStreamMessageParser_Factory getInstance() {
      return INSTANCE;
    }
  }
}
