/*
 * Wraps MultiDex.install, so callers need only pass a context.
 */
package dex

import android.content.Context
import androidx.multidex.MultiDex

/**
 * Installs the app's secondary dex files, where the platform does not load them by itself.
 */
object DexInstaller {
    fun install(context: Context) {
        MultiDex.install(context)
    }
}
