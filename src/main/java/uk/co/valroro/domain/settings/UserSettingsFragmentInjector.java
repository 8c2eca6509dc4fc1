/*
 * HiltUserSettingsFragment casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.settings;

public interface UserSettingsFragmentInjector {
  void inject(UserSettingsFragment.EntryPoint entryPoint);
}
