/*
 * Copies the privacy policy and terms version numbers between AgreedLegal and its nullable mapping
 * form.
 */
package account.cache

import uk.co.valroro.disciple.core.kernel.model.entity.AgreedLegal

class AgreedLegalMapper {

    fun toAgreedLegalMapping(agreedLegal: AgreedLegal): AgreedLegalMapping {
        return AgreedLegalMapping(
                privacyPolicyVersion = agreedLegal.privacyPolicyVersion,
                termsConditionsVersion = agreedLegal.termsConditionsVersion
        )

    }

    /**
     * Never returns null: a missing version reads as 0, so a mapping with only privacy version 3
     * becomes versions 3 and 0.
     */
    fun toAgreedLegal(agreedLegalMapping: AgreedLegalMapping): AgreedLegal {
        return AgreedLegal(
                privacyPolicyVersion = agreedLegalMapping.privacyPolicyVersion ?: 0,
                termsConditionsVersion = agreedLegalMapping.termsConditionsVersion ?: 0

        )
    }

}
