/*
 * Narrows the digest status response to its marketingPreferences field, so getDigestEmailStatus
 * emits MarketingPreferences rather than the wrapper.
 */
package account.service

import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferencesResponse

object DigestEmailStatusMapper : (MarketingPreferencesResponse) -> MarketingPreferences {
    override fun invoke(it: MarketingPreferencesResponse): MarketingPreferences =
        it.marketingPreferences
}
