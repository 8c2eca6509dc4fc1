/*
 * Carries app configuration flags that are off or null by default; since every parameter has a
 * default, Kotlin emits a no-argument constructor that Gson can use.
 */
package uk.co.valroro.disciple.core.service.config.dto

import com.google.gson.annotations.SerializedName

data class JsonConfigurationDto(
    val downloadsEnabled: Boolean = false,
    val friendsAndMessagingEnabled: Boolean = false,
    val hidePayviewOnOnboarding: Boolean = false,
    var freeApplication: Boolean = false,
    var forcePremium: Boolean = false,
    var applicationId: String? = null,
    var registrationEnabled: Boolean = false,
    var hideSubscriptionSettings: Boolean? = false,
    val anonymousUsersEnabled: Boolean = false,
    var onboardingVideoUrl: String? = null,
    val sentry: SentryDto? = null,
    @field:SerializedName("enterprise_distribution") val enterpriseDistribution: Boolean? = null,
)
