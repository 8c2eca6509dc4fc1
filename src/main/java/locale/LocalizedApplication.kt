/*
 * Builds a LocaleManager from the base context and attaches a context restricted to the supported
 * locales. In onCreate it records the starting configuration, and it forwards later configuration
 * changes to the manager.
 */
package locale

import android.app.Application
import android.content.Context
import android.content.res.Configuration

abstract class LocalizedApplication : Application() {
    var localeManager: LocaleManager? = null
        private set

    override fun attachBaseContext(base: Context) {
        val manager = LocaleManager(base)
        localeManager = manager
        super.attachBaseContext(manager.createLocalizedContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        localeManager?.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        // Must run before any configuration change is forwarded, because
        // LocaleManager.onConfigurationChanged requires this recorded configuration.
        localeManager?.setDefaultConfiguration(this)
        super.onCreate()
    }

}
