package uk;

import ce.b_2;

import javax.inject.Provider;

public final class NotificationCentreViewModelKeyProvider implements Provider {

    public static String getNotificationCentreViewModelKey() {

        // The key is derived from the name above, so both must change together.
        return b_2.c(NotificationCentreViewModelName.getNotificationCentreViewModelName());

    }
}
