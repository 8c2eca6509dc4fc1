/*
 * Forwards each call unchanged to the wrapped AccountStore, which this class also implements. The
 * nested Module interface declares a binding from this class to AccountStoreProxy.
 */
package uk.co.valroro.disciple.core.repository.account

import io.reactivex.Maybe
import account.AccountStore

import uk.co.valroro.disciple.core.kernel.model.entity.Account

class AccountStoreProxyImpl(private val accountStore: AccountStore) : AccountStoreProxy, AccountStore {

    interface Module {
        fun getAccountStoreProxy(impl: AccountStoreProxyImpl): AccountStoreProxy
    }


    override fun clear() {
        accountStore.clear()
    }

    override fun read(): Maybe<Account> {
        return accountStore.read()
    }

    override fun save(account: Account) {
        accountStore.save(account)
    }

}
