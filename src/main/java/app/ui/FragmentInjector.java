/*
 * Injection contract that the generated component fulfils to fill a DeleteAccountFragment's
 * dependencies.
 */
package app.ui;

import app.account.delete.DeleteAccountFragment;

public interface FragmentInjector {
    void inject(DeleteAccountFragment fragment);
}
