/*
 * Bundles account profile fields for an update; each defaults to null except onboardingCompleted,
 * which defaults to true.
 */
package uk.co.valroro.disciple.core.service.account.dto

import org.joda.time.DateTime

data class UpdateAccountRequestDto(
    val bornAt: DateTime? = null,
    val sex: String? = null,
    val location: String? = null,
    val displayName: String? = null,
    val email: String? = null,
    var onboardingCompleted: Boolean = true
)
