/*
 * Creates ArchiveImageMapper instances, which need no dependencies. One shared factory instance
 * serves every caller, while each get builds a new mapper.
 */
package uk.co.valroro.feature.archive.data;

import javax.inject.Provider;

public final class ArchiveImageMapper_Factory implements Provider {
  @Override
  public ArchiveImageMapper get() {
    return newInstance();
  }

  public static ArchiveImageMapper_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static ArchiveImageMapper newInstance() {
    return new ArchiveImageMapper();
  }

  /**
   * Holder class: INSTANCE is created when getInstance first loads this class, which the JVM does
   * once and thread-safely.
   */
  public static final class InstanceHolder {
    private static final ArchiveImageMapper_Factory INSTANCE = new ArchiveImageMapper_Factory();

    private InstanceHolder() {}

    public static ArchiveImageMapper_Factory getInstance() {
      return INSTANCE;
    }
  }
}
