package uk.co.valroro.feature.sso

import ll.FeatureFlags

internal class SsoFeatureToggle : FeatureToggle {
    /**
     * Reads a flag value and doesn't cache it.
     */
    override fun invoke() = FeatureFlags.SSO_ENABLED
}
