/*
 * Supplies the notification centre ViewModel's fully qualified class name as a string key; get and
 * the static method return the same value, checked non-null before it is handed out.
 */
package uk;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationCentreViewModelKeyProvider implements Provider<String> {

    @Override
    public String get() {
        return getNotificationCentreViewModelKey();
    }

    public static String getNotificationCentreViewModelKey() {

        return Preconditions.checkNotNullFromProvides(NotificationCentreViewModelName.getNotificationCentreViewModelName());

    }
}
