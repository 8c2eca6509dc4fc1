/*
 * Static helpers that each write one dependency straight into a field of a
 * NotificationSettingsFragment. The fields must be visible from this package, and each call
 * replaces whatever value the field already held.
 */
package app.settings.injection;

import ui.AnalyticsEvents;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.settings.SettingsRepository;
import uk.co.valroro.domain.settings.NotificationSettingsFragment;

public final class NotificationSettingsFragmentInjector {
    /**
     * Puts the given analytics events object in the fragment's postTracker field; no view model or
     * provider is passed or stored by this method.
     */
    public static void injectViewModelProvider(NotificationSettingsFragment fragment, AnalyticsEvents postTracker) {
        fragment.postTracker = postTracker;
    }

    public static void injectSettingsRepository(NotificationSettingsFragment fragment, SettingsRepository settingsRepository) {
        fragment.settingsRepository = settingsRepository;
    }

    public static void injectAccountRepository(NotificationSettingsFragment fragment, AccountRepository accountRepository) {
        fragment.accountRepository = accountRepository;
    }
}
