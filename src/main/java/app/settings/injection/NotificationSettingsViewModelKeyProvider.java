/*
 * Hands out the fully qualified view model class name as a string key through the Provider
 * interface, and fails if that name is null.
 */
package app.settings.injection;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationSettingsViewModelKeyProvider implements Provider<String> {
    @Override
    public String get() {
        return getViewModelKey();
    }

    public static String getViewModelKey() {
        // checkNotNullFromProvides throws on a null name; otherwise it returns the constant class
        // name unchanged.
        return Preconditions.checkNotNullFromProvides(NotificationSettingsViewModelName.getViewModelClassName());
    }
}
