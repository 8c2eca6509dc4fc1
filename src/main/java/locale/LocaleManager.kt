package locale

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.LocaleList

/**
 * Creates contexts restricted to the supported locales and tracks configuration changes.
 */
class LocaleManager(private val baseContext: Context) {
    private var overrideContext: Context? = null
    private var lastConfiguration: Configuration? = null

    fun getCurrentContext(): Context = overrideContext ?: baseContext

    fun onConfigurationChanged(newConfig: Configuration) {
        val lastConfig = lastConfiguration
        // Throws IllegalArgumentException if setDefaultConfiguration has not run yet.
        require(lastConfig != null) {
            // lastConfiguration is initialized in setDefaultConfiguration
            // which should be called from onCreate of Application
            "Make sure to call setDefaultConfiguration from Application onCreate method"
        }

        // newConfig is copied so that diff and the stored snapshot never share the caller's
        // instance.
        val configDiff = lastConfig.diff(Configuration(newConfig))

        // check if locale has changed
        if ((configDiff and ActivityInfo.CONFIG_LOCALE) != 0) {
            // The context returned here becomes the one returned by getCurrentContext.
            overrideContext = createLocalizedContext(baseContext)
        }

        // The snapshot is updated on every change, so the next diff is taken only against the
        // latest configuration.
        lastConfiguration = Configuration(newConfig)
    }

    fun setDefaultConfiguration(context: Context) {
        lastConfiguration = Configuration(context.resources.configuration)
    }

    /**
     * Returns a new context whose configuration locales are the supported tags, with the device
     * language first when it is supported. The original context is left unchanged.
     */
    fun createLocalizedContext(context: Context): Context {
        val localeList = LocaleList.forLanguageTags(SupportedLocales.languageTags)
        val configuration = Configuration(context.resources.configuration).apply {
            setLocales(localeList)
        }
        return context.createConfigurationContext(configuration)
    }
}
