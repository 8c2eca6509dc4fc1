/*
 * Lets the activity's Dagger component inject an EditAccountActivity entry point.
 */
package uk.co.valroro.domain.account;

public interface AccountInjector {
    void injectEditAccount(EditAccountActivity.EntryPoint entryPoint);
}
