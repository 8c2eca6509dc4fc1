/*
 * Starts Sentry crash reporting on a background thread, using settings from the app's registration
 * config. start() runs initSentry on the io scheduler. Sentry is set up only when that config has
 * an enabled Sentry entry, and errors go to SentryErrorLogger.
 */
package app.di

import android.app.Application
import io.reactivex.Completable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.sentry.android.core.SentryAndroid
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.config.dto.SentryDto
import io.sentry.android.core.SentryAndroidOptions

class SentryInitializer(
    private val application: Application,
    private val appRepository: AppRepository,
) {
    /**
     * Starts as an already-disposed handle, so disposing before start() does nothing.
     */
    private var disposable = Disposables.disposed()

    private fun initSentry() {
        val sentryDto = appRepository.appRegistration().sentry()
        if (sentryDto != null && sentryDto.enabled) {
            SentryAndroid.init(application) { options ->
                configureSentry(sentryDto, options)
            }
        }
    }

    private fun configureSentry(dto: SentryDto, options: SentryAndroidOptions) {
        options.apply {
            // Same literal as MediaPlayerModule's appVersion; the two are kept separately.
            this.release = "3.69"
            tracesSampleRate = dto.tracesSampleRate
            setTag(
                "disciple.application_id",
                application.packageName
            )
        }
    }

    private fun disposeSubscription() {
        disposable.dispose()
    }

    fun start() {
        // Sentry is set up off the main thread; the subscription is released once done
        disposable = Completable.fromAction {
            initSentry()
        }
            .subscribeOn(Schedulers.io())
            .subscribe({
                disposeSubscription()
            }, SentryErrorLogger)
    }

    companion object
}
