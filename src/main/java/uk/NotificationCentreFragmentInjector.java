/*
 * Contract a component implements to field-inject a NotificationCentreFragment instance.
 */
package uk;

import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment;

public interface NotificationCentreFragmentInjector {

    void inject(NotificationCentreFragment fragment);

}
