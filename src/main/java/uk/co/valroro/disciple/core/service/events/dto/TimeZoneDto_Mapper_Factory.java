/*
 * Supplies new TimeZoneDto.Mapper objects through Dagger's Provider interface; the nested mapper
 * needs no dependencies, so get just calls newInstance.
 */
package uk.co.valroro.disciple.core.service.events.dto;

import javax.inject.Provider;

public final class TimeZoneDto_Mapper_Factory implements Provider {
  @Override
  public TimeZoneDto.Mapper get() {
    return newInstance();
  }

  public static TimeZoneDto_Mapper_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static TimeZoneDto.Mapper newInstance() {
    return new TimeZoneDto.Mapper();
  }

  public static final class InstanceHolder {
    /**
     * Created once, on first use of InstanceHolder, and shared by every create call.
     */
    private static final TimeZoneDto_Mapper_Factory INSTANCE = new TimeZoneDto_Mapper_Factory();

    private InstanceHolder() {}

    public static TimeZoneDto_Mapper_Factory getInstance() {
      return INSTANCE;
    }
  }
}
