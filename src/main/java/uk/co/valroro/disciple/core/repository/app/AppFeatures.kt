/*
 * Exposes feature flags that are read fresh on every call. Most come from the latest loaded
 * configuration and default to false when none is loaded; friendsAndMessagingEnabled and
 * hideSubscriptionSettings come from jsonConfig instead.
 */
package uk.co.valroro.disciple.core.repository.app

import uk.co.valroro.disciple.core.service.config.ConfigurationService
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto

class AppFeatures(val configurationService: ConfigurationService) {

    private val latestConfig get() = configurationService.latestConfiguration.value as ConfigurationDto?

    fun areHashtagsEnabled(): Boolean = latestConfig?.areHashtagsEnabled ?: false

    fun areNewMembersInActivityFeedEnabled(): Boolean = latestConfig?.areNewMembersInActivityFeedEnabled() ?: false

    fun friendsAndMessagingEnabled(): Boolean = configurationService.jsonConfig.friendsAndMessagingEnabled

    fun hideSubscriptionSettings() = configurationService.jsonConfig.hideSubscriptionSettings

    fun invitationFeedCard(): Boolean = latestConfig?.invitationLinkActivityFeedEnabled ?: false

    fun invitationLinkMoreMenuEnabled(): Boolean = latestConfig?.invitationLinkMoreMenuEnabled ?: false

    fun isEmailConfirmationEnabled(): Boolean = latestConfig?.isEmailConfirmationEnabled() ?: false

    fun isEmailNotificationEnabled(): Boolean = latestConfig?.isEmailNotificationEnabled() ?: false

    /**
     * True only when the loaded config is not invitation-only and jsonConfig allows registration.
     * With no config loaded, invitation-only counts as false, so jsonConfig alone decides.
     */
    fun registrationEnabled() = !(latestConfig?.registrationInvitationOnly ?: false) && configurationService.jsonConfig.registrationEnabled

    fun subscriptionsEnabled(): Boolean = latestConfig?.subscriptionsEnabled ?: false

    fun threadedCommentsEnabled(): Boolean = latestConfig?.threadedCommentsEnabled ?: false
}
