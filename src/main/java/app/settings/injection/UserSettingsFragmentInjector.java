/*
 * Static helpers that write dependencies straight into fields of a UserSettingsFragment: a view
 * model Provider, a server URL string, a logout manager and an account repository. Each call
 * overwrites the field's current value.
 */
package app.settings.injection;

import javax.inject.Provider;

import app.di.LogoutManager;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.domain.settings.UserSettingsFragment;

public final class UserSettingsFragmentInjector {
    /**
     * Stores the Provider object itself, so no view model is created during injection.
     */
    public static void injectViewModelProvider(UserSettingsFragment fragment, Provider<SettingsViewModel> viewModelProvider) {
        fragment.viewModelProvider = viewModelProvider;
    }

    /**
     * The string argument goes into the fragment's serverUrl field.
     */
    public static void injectUserId(UserSettingsFragment fragment, String serverUrl) {
        fragment.serverUrl = serverUrl;
    }

    /**
     * Stores the LogoutManager in the clearAppDataAndLogout field; no repository is passed here.
     */
    public static void injectUserSettingsRepository(UserSettingsFragment fragment, LogoutManager logoutUseCase) {
        fragment.clearAppDataAndLogout = logoutUseCase;
    }

    public static void injectAccountRepository(UserSettingsFragment fragment, AccountRepository accountRepository) {
        fragment.accountRepository = accountRepository;
    }
}
