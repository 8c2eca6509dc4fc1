/*
 * Contract the generated component meets so MagicLinkEmailActivityBase can inject its activity.
 */
package app.injection;

import uk.co.valroro.activity.MagicLinkEmailActivity;

public interface MagicLinkEmailInjector {
    void injectMagicLinkEmail(MagicLinkEmailActivity activity);
}
