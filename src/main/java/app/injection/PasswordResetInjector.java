/*
 * Contract the generated component meets so PasswordResetActivityBase can inject its activity.
 */
package app.injection;

import uk.co.valroro.activity.PasswordresetActivity;

public interface PasswordResetInjector {
    void injectPasswordReset(PasswordresetActivity activity);
}
