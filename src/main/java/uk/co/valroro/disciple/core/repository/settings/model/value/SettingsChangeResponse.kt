/*
 * Carries one flag telling the caller whether the change needs confirmation.
 */
package uk.co.valroro.disciple.core.repository.settings.model.value

data class SettingsChangeResponse(val requiresConfirmation: Boolean)
