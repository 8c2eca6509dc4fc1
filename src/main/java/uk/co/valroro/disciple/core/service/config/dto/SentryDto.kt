/*
 * Holds an on/off flag and a traces sample rate as a double.
 */
package uk.co.valroro.disciple.core.service.config.dto

data class SentryDto(val enabled: Boolean, val tracesSampleRate: Double)
