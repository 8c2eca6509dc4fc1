/*
 * Supplies StartupConverter objects, which need no dependencies, so create returns one shared
 * factory while get() still builds a new converter on each call.
 */
package uk.co.valroro.disciple.core.repository.startup;

import javax.inject.Provider;

public final class StartupConverter_Factory implements Provider {
  @Override
  public StartupConverter get() {
    return newInstance();
  }

  public static StartupConverter_Factory create() {
    return InstanceHolder.instance();
  }

  public static StartupConverter newInstance() {
    return new StartupConverter();
  }

  /**
   * Defers creating INSTANCE until instance() first triggers this class's initialisation by the
   * JVM.
   */
  public static final class InstanceHolder {
    private static final StartupConverter_Factory INSTANCE =
        new StartupConverter_Factory();

    private InstanceHolder() {}

    public static StartupConverter_Factory instance() {
      return INSTANCE;
    }
  }
}
