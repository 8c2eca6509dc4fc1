/*
 * Static setters that store dependencies in an EmailConfirmationFragment's fields, one field per
 * method. Each overwrites its field and does no null check.
 */
package uk.co.valroro.feature.account.ui;

import app.account.EmailConfirmationChecker;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;

public final class EmailConfirmationFragmentMembersInjector {
  public static void injectFactory(EmailConfirmationFragment instance,
      EmailConfirmationChecker factory) {
    instance.checkConfirmedEmail = factory;
  }

  public static void injectPresenter(EmailConfirmationFragment instance,
      Provider<EmailConfirmationFragment.EmailConfirmationViewModel> presenter) {
    // Stores the provider rather than a view model, so a view model is obtained only when the
    // fragment calls get.
    instance.viewModelProvider = presenter;
  }

  public static void injectAccountRepository(EmailConfirmationFragment instance,
      AccountRepository accountRepository) {
    instance.accountRepository = accountRepository;
  }
}
