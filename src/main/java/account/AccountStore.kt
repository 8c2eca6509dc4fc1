package account

import io.reactivex.Maybe
import uk.co.valroro.disciple.core.kernel.model.entity.Account
import io.reactivex.Maybe as j_2

interface AccountStore {
    fun save(account: Account)

    /**
     * Returns the stored account wrapped in j_2, as last given to save and not yet cleared.
     */
    fun read(): j_2<Account>

    fun clear()
}
