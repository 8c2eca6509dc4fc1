package account

import io.reactivex.Maybe
import uk.co.valroro.disciple.core.kernel.model.entity.Account

interface AccountStore {
    fun save(account: Account)

    /**
     * Returns the stored account wrapped in Maybe, as last given to save and not yet cleared.
     */
    fun read(): Maybe<Account>

    fun clear()
}
