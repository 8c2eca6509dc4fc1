package uk.co.valroro.application

import android.content.Context
import androidx.work.Configuration
import app.di.GlobalErrorHandler
import app.di.SentryInitializer
import app.drawables.ThemeManager
import app.nav.FacebookSetup
import dex.DexInstaller
import errors.ErrorHandling
import injection.ServiceLocator
import locale.LocalizedApplication
import network.NetworkMessages
import timber.log.Timber
import workers.IDiscipleWorkerFactory

/**
 * [DiscipleApplication] is an abstract application class which encapsulates common functionality.
 */
abstract class DiscipleApplication : LocalizedApplication(),
    Configuration.Provider {

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * PROPERTIES
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    /**
     * Lazily initialized interface providing access to global component wrapper.
     */
    private val dependenciesLazy = lazy {
        // Resolved on first access, so dependencies must not be touched before the service locator
        // can serve this application.
        ServiceLocator.get(this, AppDependencies::class.java)
    }

    /**
     * [AppDependencies] is an interface which provides access to application-wide dependencies.
     */
    interface AppDependencies {
        val startupService: SentryInitializer

        val workerFactory: IDiscipleWorkerFactory
    }

    /**
     * [AppDependencies] instance, used to access application-wide dependencies.
     */
    val dependencies: AppDependencies
        get() = dependenciesLazy.value

    /**
     * WorkManager reads this to build its workers, which makes the first access resolve the lazy
     * dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(dependencies.workerFactory)
            .build()

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * FUNCTIONS
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed right after the base context is attached, before onCreate runs any code that
        // might need the installed classes.
        DexInstaller.install(this)
    }


    open fun initLibraries() {
        FacebookSetup.run {
            setUpSdk(this@DiscipleApplication)
            init(this@DiscipleApplication)
            fetchDeferredLink(this@DiscipleApplication)
        }
    }
    open fun initPlatform() {
        NetworkMessages.init(this)
    }

    open fun initMessaging() {
        dependencies.startupService.start()
    }

    open fun plantLogTree() {
        Timber.plant(SilentTree)
    }
    /**
     * Timber log tree implementation which drops all log invocations. This is used to suppress
     * unwanted logging throughout the application lifecycle.
     */
    object SilentTree : Timber.Tree() {

        /**
         * Silently drops [message] when called.
         */
        override fun log(
            priority: Int,
            tag: String?,
            message: String,
            t: Throwable?
        ) {
        }
    }

    lateinit var customTheme: ThemeManager

    override fun onCreate() {
        // The theme manager is created before super.onCreate, so it is already set when the
        // superclass onCreate runs.
        customTheme = ThemeManager(this)
        super.onCreate()

        // Set up global error handling
        ErrorHandling.setErrorHandler(GlobalErrorHandler)

        // Order matters: libraries, then platform, then messaging, then logging; subclasses
        // overriding these hooks keep that sequence.
        initLibraries()

        initPlatform()

        initMessaging()

        // The silent tree is planted last, so Timber calls made during startup go only to trees
        // planted earlier.
        plantLogTree()
    }

    class EntryPoint : Hilt_DiscipleApplication_EntryPoint()
}
