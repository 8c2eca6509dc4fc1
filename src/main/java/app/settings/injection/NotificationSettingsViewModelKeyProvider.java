package app.settings.injection;

import util.KeyResolver;

import javax.inject.Provider;

public final class NotificationSettingsViewModelKeyProvider implements Provider {
    /**
     * The key depends only on that fixed class name, so repeated calls pass the same input to
     * KeyResolver.
     */
    public static String getViewModelKey() {
        return KeyResolver.resolve(NotificationSettingsViewModelName.getViewModelClassName());
    }
}
