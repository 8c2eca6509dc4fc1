/*
 * Returns the notification centre ViewModel's fully qualified class name as a constant.
 */
package uk;

public final class NotificationCentreViewModelName {

    public static String getNotificationCentreViewModelName() {
        return "uk.co.valroro.domain.notificationcentre.NotificationCentreFragmentVM";
    }
}
