package uk;

import ce.b_2;

import if_.a_2;

public final class NotificationCentreViewModelKeyProvider implements a_2 {

    public static String getNotificationCentreViewModelKey() {

        // The key is derived from the name above, so both must change together.
        return b_2.c(NotificationCentreViewModelName.getNotificationCentreViewModelName());

    }
}
