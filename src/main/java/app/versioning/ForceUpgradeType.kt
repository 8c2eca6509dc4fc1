/*
 * Decides whether the installed app must or should be upgraded, from the latest remote
 * configuration and the enterprise distribution flag. The checker parses the installed, enterprise
 * and minimum supported versions, then returns a hard upgrade, a soft upgrade or null.
 */
package app.versioning

import uk.co.valroro.disciple.core.service.config.ConfigurationService

data class ForceUpgradeType(val isEnterprise: Boolean = false, val enterpriseUrl: String? = null, val soft: Boolean = false) {

    class ForceUpgradeChecker(private val versionFactory: SemanticVersion.VersionParser, private val configurationService: ConfigurationService) {

        @Throws(VersionFormatException::class)
        fun evaluate(): ForceUpgradeType? {
            // With no configuration loaded yet, no decision is made and null is returned.
            val configuration = configurationService.latestConfiguration.value ?: return null
            val enterprise = configuration.enterpriseUrl
            val isEnterprise = configurationService.jsonConfig.enterpriseDistribution ?: false

            // Any string that fails the version pattern throws VersionFormatException out of
            // evaluate.
            val installedVersion = versionFactory.parseVersion()
            val enterpriseVersion = versionFactory.parse(configuration.enterpriseVersion)
            val minSupportedVersion = versionFactory.parse(configuration.minSupportedAndroidVersion)
            val upgradeType = ForceUpgradeType(isEnterprise = isEnterprise, enterpriseUrl = enterprise, soft = false)
            var result: ForceUpgradeType? = null

            if (isEnterprise) {
                when {
                    // Example: minimum 2.0 and enterprise 2.5 give soft for installed 2.3, null
                    // for 2.5, and hard for 1.9.
                    installedVersion >= minSupportedVersion -> {
                        if (installedVersion < enterpriseVersion) {
                            // Soft update message
                            result = upgradeType.copy(soft = true)
                        }
                    }
                    else -> {
                        // Hard update message
                        result = upgradeType.copy(soft = false)
                    }
                }
            } else {
                // Outside enterprise distribution only the minimum version matters.
                if (installedVersion < minSupportedVersion) {
                    // Hard update message
                    result = upgradeType.copy(soft = false)
                }
            }

            return result
        }
    }
}
