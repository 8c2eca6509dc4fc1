/*
 * Assigns the AccountRepository that injection supplies to the settings dialog's accountRepository
 * field.
 */
package app.dialog;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class PostSettingsDialogFields {
    public static void injectAccountRepository(PostSettingsDialogFragment postSettingsDialogFragment, AccountRepository accountRepository) {
        postSettingsDialogFragment.accountRepository = accountRepository;
    }
}
