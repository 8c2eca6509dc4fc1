/*
 * Supplies the email of the account repository's latest user instance, or null when there is no
 * user.
 */
package app.analytics

import uk.co.valroro.disciple.core.repository.account.AccountRepository

class AccountEmailProvider(private val accountRepository: AccountRepository) : EmailProvider {

    override fun getEmail(): String? {
        return accountRepository.latestUserInstance()?.email
    }
}
