/*
 * Builds the lookups the analytics code needs: the user id from the loaded account, the bundled
 * app id from the JSON configuration, read only when subscribed, and the analytics URL from the
 * app repository.
 */
package uk.co.valroro.feature.analytics

import io.reactivex.Maybe
import uk.co.valroro.disciple.core.repository.account.AccountRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.ConfigurationService

object AnalyticsModule {

    fun provideGetUserId(
        accountRepository: AccountRepository
    ) = GetUserId {
        accountRepository.loadUser().map { it.id }
    }

    fun provideGetBundledAppId(
        configurationService: ConfigurationService
    ) = GetBundledAppId {
        // A blank application id counts as missing
        Maybe.fromCallable { configurationService.jsonConfig.applicationId.takeUnless { it.isNullOrBlank() } }
    }

    fun provideAnalyticsUrl(
        appRepository: AppRepository
    ) = appRepository.analyticsUrl()
}
