/*
 * Holds marketing consent flags; each flag defaults to false when it is not passed to the
 * constructor.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

data class MarketingPreferences(val globalOptIn: Boolean = false,
                                val digestEmail: Boolean = false,
                                val globalOptInCanAsk: Boolean = false,
                                val globalOptInCanAskModal: Boolean = false)
