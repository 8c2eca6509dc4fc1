/*
 * Holds two bundled flags: free application and forced premium.
 */
package app.config

data class BundledConfiguration (
    val isFreeApplication: Boolean,
    val forcePremium: Boolean
)
