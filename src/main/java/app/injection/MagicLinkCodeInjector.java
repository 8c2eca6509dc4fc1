/*
 * Contract the generated component meets so MagicLinkCodeActivityBase can inject its activity.
 */
package app.injection;

import uk.co.valroro.activity.MagicLinkCodeActivity;

public interface MagicLinkCodeInjector {
    void injectMagicLinkCode(MagicLinkCodeActivity activity);
}
