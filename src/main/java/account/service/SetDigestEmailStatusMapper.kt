/*
 * Extracts marketingPreferences from the reply to a digest status update; it has the same body as
 * DigestEmailStatusMapper but is a separate object.
 */
package account.service

import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferences
import uk.co.valroro.disciple.core.repository.account.model.entity.MarketingPreferencesResponse

object SetDigestEmailStatusMapper : (MarketingPreferencesResponse) -> MarketingPreferences {
    override fun invoke(it: MarketingPreferencesResponse): MarketingPreferences =
        it.marketingPreferences
}
