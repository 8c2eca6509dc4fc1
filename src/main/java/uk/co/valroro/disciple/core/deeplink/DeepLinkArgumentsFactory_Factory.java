/*
 * Supplies DeepLinkArgumentsFactory objects, which need no dependencies.
 */
package uk.co.valroro.disciple.core.deeplink;

import javax.inject.Provider;

public final class DeepLinkArgumentsFactory_Factory implements Provider<DeepLinkArgumentsFactory> {
  @Override
  public DeepLinkArgumentsFactory get() {
    // Each call returns a new DeepLinkArgumentsFactory, and only this factory itself is shared.
    return newInstance();
  }

  public static DeepLinkArgumentsFactory_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DeepLinkArgumentsFactory newInstance() {
    return new DeepLinkArgumentsFactory();
  }

  /**
   * Holder idiom: the shared factory is created when create first touches this class.
   */
  public static final class InstanceHolder {
    private static final DeepLinkArgumentsFactory_Factory INSTANCE = new DeepLinkArgumentsFactory_Factory();

    private InstanceHolder() {}
  }
}
