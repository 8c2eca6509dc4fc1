/*
 * Wraps a single MarketingPreferences value in its own field.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MarketingPreferencesResponse(val marketingPreferences: MarketingPreferences)
