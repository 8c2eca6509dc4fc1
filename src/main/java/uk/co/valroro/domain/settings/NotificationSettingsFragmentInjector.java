/*
 * HiltNotificationSettingsFragment casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.settings;

public interface NotificationSettingsFragmentInjector {
  void inject(NotificationSettingsFragment.EntryPoint entryPoint);
}
