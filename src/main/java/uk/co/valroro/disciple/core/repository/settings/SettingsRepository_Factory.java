/*
 * Supplies SettingsRepository objects from an event-bus provider and a settings-service provider.
 * Both are stored at construction and resolved only when get() runs, and each get() constructs a
 * new repository through newInstance.
 */
package uk.co.valroro.disciple.core.repository.settings;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.kernel.eventbus.DiscipleEventBus;
import uk.co.valroro.disciple.core.service.settings.SettingsService;

public final class SettingsRepository_Factory implements Provider {
  private final Provider<DiscipleEventBus> eventBusProvider;

  private final Provider<SettingsService> settingsServiceProvider;

  public SettingsRepository_Factory(
      Provider<DiscipleEventBus> eventBusProvider,
      Provider<SettingsService> settingsServiceProvider) {
    this.eventBusProvider = eventBusProvider;
    this.settingsServiceProvider = settingsServiceProvider;
  }

  @Override
  public SettingsRepository get() {
    // The event bus is requested before the settings service, following Java's left-to-right
    // argument evaluation; if the first provider throws, the second is never called.
    return newInstance(eventBusProvider.get(), settingsServiceProvider.get());
  }

  public static SettingsRepository_Factory create(
      Provider<DiscipleEventBus> eventBusProvider,
      Provider<SettingsService> settingsServiceProvider) {
    return new SettingsRepository_Factory(eventBusProvider, settingsServiceProvider);
  }

  public static SettingsRepository newInstance(
      DiscipleEventBus eventBus, SettingsService settingsService) {
    return new SettingsRepository(eventBus, settingsService);
  }
}
