package app.account

import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository

class EmailConfirmationChecker(
    private val accountRepository: AccountRepository,
    private val appRepository: AppRepository) {

    fun isEmailConfirmed(): Boolean {
        // With no signed-in user this reports false, as for an unconfirmed email.
        val account = accountRepository.latestUserInstance() ?: return false
        return account.isEmailConfirmed(appRepository.appFeatures().isEmailConfirmationEnabled())
    }
}
