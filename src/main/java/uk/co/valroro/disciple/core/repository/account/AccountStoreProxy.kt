/*
 * Declares clearing, reading and saving the stored Account; read returns a Maybe, which may be
 * empty.
 */
package uk.co.valroro.disciple.core.repository.account

import io.reactivex.Maybe

import uk.co.valroro.disciple.core.kernel.model.entity.Account

interface AccountStoreProxy {
    fun clear()
    fun read(): Maybe<Account>
    fun save(account: Account)
}
