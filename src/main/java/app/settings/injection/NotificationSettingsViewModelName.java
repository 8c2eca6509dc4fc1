/*
 * Holds the fully qualified class name that the key provider returns.
 */
package app.settings.injection;

public final class NotificationSettingsViewModelName {
    public static String getViewModelClassName() {
        return "uk.co.valroro.domain.settings.NotificationSettingsViewModel";
    }
}
