/*
 * Creates EventMapper objects from three collaborators: a CommonImageVersionsMapper, an
 * EventButtonMapper and a TimeZoneDto.Mapper. Each comes from its own provider. get() reads all
 * three at call time and then calls newInstance, which passes them to the constructor in that
 * order. The EventButtonMapper has its own factory in this package. create and the constructor
 * just store the providers.
 */
package uk.co.valroro.disciple.core.repository.events;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.common.CommonImageVersionsMapper;
import uk.co.valroro.disciple.core.service.events.dto.TimeZoneDto;

public final class EventMapper_Factory implements Provider {
  private final Provider<CommonImageVersionsMapper> commonImageVersionsMapperProvider;

  private final Provider<EventButtonMapper> eventButtonMapperProvider;

  /**
   * This is the Mapper type nested in TimeZoneDto from the service events dto package, not a class
   * of this repository package.
   */
  private final Provider<TimeZoneDto.Mapper> timeZoneMapperProvider;

  public EventMapper_Factory(Provider<CommonImageVersionsMapper> commonImageVersionsMapperProvider,
      Provider<EventButtonMapper> eventButtonMapperProvider,
      Provider<TimeZoneDto.Mapper> timeZoneMapperProvider) {
    this.commonImageVersionsMapperProvider = commonImageVersionsMapperProvider;
    this.eventButtonMapperProvider = eventButtonMapperProvider;
    this.timeZoneMapperProvider = timeZoneMapperProvider;
  }

  @Override
  public EventMapper get() {
    // Arguments are evaluated left to right, so on every call the image-versions, button and
    // time-zone providers are asked in that order.
    return newInstance(commonImageVersionsMapperProvider.get(), eventButtonMapperProvider.get(), timeZoneMapperProvider.get());
  }

  public static EventMapper_Factory create(
      Provider<CommonImageVersionsMapper> commonImageVersionsMapperProvider,
      Provider<EventButtonMapper> eventButtonMapperProvider,
      Provider<TimeZoneDto.Mapper> timeZoneMapperProvider) {
    return new EventMapper_Factory(commonImageVersionsMapperProvider, eventButtonMapperProvider, timeZoneMapperProvider);
  }

  public static EventMapper newInstance(
      CommonImageVersionsMapper commonImageVersionsMapper,
      EventButtonMapper eventButtonMapper,
      TimeZoneDto.Mapper timeZoneMapper) {
    return new EventMapper(commonImageVersionsMapper, eventButtonMapper, timeZoneMapper);
  }
}
