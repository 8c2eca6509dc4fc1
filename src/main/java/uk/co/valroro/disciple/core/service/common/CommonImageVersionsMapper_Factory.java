/*
 * Supplies new CommonImageVersionsMapper objects through Dagger's Provider interface; get
 * delegates to newInstance, which needs no dependencies.
 */
package uk.co.valroro.disciple.core.service.common;

import javax.inject.Provider;

public final class CommonImageVersionsMapper_Factory implements Provider {
  @Override
  public CommonImageVersionsMapper get() {
    return newInstance();
  }

  public static CommonImageVersionsMapper_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static CommonImageVersionsMapper newInstance() {
    return new CommonImageVersionsMapper();
  }

  public static final class InstanceHolder {
    /**
     * Built once when InstanceHolder is first loaded, so every create call returns this same
     * factory.
     */
    private static final CommonImageVersionsMapper_Factory INSTANCE = new CommonImageVersionsMapper_Factory();

    private InstanceHolder() {}

    public static CommonImageVersionsMapper_Factory getInstance() {
      return INSTANCE;
    }
  }
}
