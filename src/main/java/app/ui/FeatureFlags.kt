/*
 * Holds one flag whose getter always returns true.
 */
package app.ui

object FeatureFlags {
    val isEnabled: Boolean
        get() = true
}
