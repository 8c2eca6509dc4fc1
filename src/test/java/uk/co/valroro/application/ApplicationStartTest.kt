/*
 * Checks in one Robolectric test that the application, as Robolectric creates it before the test
 * runs, is already wired through its generated Dagger component: injection has run, the startup
 * service and WorkManager's worker factory are set, RxJava's global handler is GlobalErrorHandler,
 * NetworkMessages holds the application, and the locale manager and custom theme exist.
 */
package uk.co.valroro.application

import app.di.GlobalErrorHandler
import app.di.SentryInitializer
import io.reactivex.plugins.RxJavaPlugins
import network.NetworkMessages
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import workers.IDiscipleWorkerFactory

@RunWith(RobolectricTestRunner::class)
class ApplicationStartTest {

    @Test
    fun applicationStartsThroughItsComponent() {
        val application = RuntimeEnvironment.getApplication() as DiscipleApplication.EntryPoint

        assertTrue(application.injected)
        assertTrue(application.generatedComponent() is DaggerAppComponent)
        assertTrue(application.dependencies.startupService is SentryInitializer)
        assertTrue(application.workManagerConfiguration.workerFactory is IDiscipleWorkerFactory)
        assertSame(GlobalErrorHandler, RxJavaPlugins.getErrorHandler())
        assertSame(application, NetworkMessages.context)
        assertTrue(application.localeManager != null)
        assertTrue(application.customTheme.drawable("home_button") != null)
    }
}
