/*
 * Single-method interface, so a lambda or a class can answer whether a feature is enabled.
 */
package uk.co.valroro.feature.sso

fun interface FeatureToggle {
    operator fun invoke(): Boolean
}
