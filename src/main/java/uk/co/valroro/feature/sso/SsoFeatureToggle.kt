/*
 * Reports the SSO feature as enabled exactly when FeatureFlags.isEnabled is true.
 */
package uk.co.valroro.feature.sso

import app.ui.FeatureFlags

internal class SsoFeatureToggle : FeatureToggle {
    override fun invoke() = FeatureFlags.isEnabled
}
