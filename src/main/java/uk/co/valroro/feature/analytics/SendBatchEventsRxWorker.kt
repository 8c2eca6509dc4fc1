/*
 * Uploads locally stored analytics events in one batch as a background WorkManager job. Factory
 * schedules the job under a unique name. createWork then resolves the Dependencies entry point and
 * reads pending events from the database helper. It builds one packet from them, POSTs it through
 * a Retrofit Api and, on success, marks and cleans the sent events. Any error along that chain
 * becomes a failed Result carrying a reason string, and the helper is closed when the chain ends
 * either way.
 */
package uk.co.valroro.feature.analytics

import android.app.Application
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import io.reactivex.Completable
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import dagger.hilt.EntryPoints
import timber.log.Timber
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import retrofit2.Retrofit

/**
 * SendBatchEventsRxWorker is processed only when the internet connection is available.
 * It performs the next steps:
 * 1. Reads the pending events from the DB
 * 2. When the previous step finished successfully - it sends to the BE
 * 3. When the previous step finished successfully - it cleans up sent events from the DB
 */
class SendBatchEventsRxWorker(
    private val context: Context,
    workParams: WorkerParameters
) : RxWorker(context, workParams) {

    /**
     * Held as a function so the entry point lookup runs only when createWork invokes it, not at
     * construction.
     */
    private var dependencies: () -> Dependencies = {
        EntryPoints.get(context.applicationContext, Dependencies::class.java)
    }

    override fun createWork(): Single<Result> {
        Timber.d("BATCH_SEND_EVENTS started")

        // Success is emitted only after the whole Completable finishes. onErrorReturn turns any
        // error, whether from the read, packet creation, request or cleanup, into a failure with
        // the exception type and message stored under reason.
        return sendEvents(dependencies())
            .andThen(Single.just(Result.success()))
            .onErrorReturn {
                Timber.e(it, "Failed to sync events to analytics")
                Result.failure(
                    Data.Builder()
                        .putString("reason", "type=${it::class.java.simpleName} message=${it.message}")
                        .build()
                )
            }
    }

    private fun sendEvents(dependencies: Dependencies): Completable =
        Completable.defer {
            with(dependencies.analyticsDbHelper) {
                // The helper is closed once the returned Completable terminates or is disposed,
                // after the send has finished.
                Completable.using({ this }, {
                    val pendingEvents = this.getPendingEvents()
                    // With nothing pending, no packet is built and no request is sent, and the
                    // work still succeeds.
                    if (pendingEvents.isEmpty()) {
                        Timber.d("No events to sync")
                        Completable.complete()
                    } else {
                        dependencies.analyticsPacketFactory.create(pendingEvents)
                            .flatMapCompletable {
                                Timber.d("Created batch of events. Start sending")

                                // A new Api proxy is created from the shared Retrofit instance on
                                // each run.
                                dependencies.retrofit
                                    .create(Api::class.java)
                                    .send(dependencies.analyticsUrlProvider.url, it)
                                    .doOnComplete {
                                        // Runs only after the POST completes; if the request
                                        // errors, neither call runs and the error reaches
                                        // createWork.
                                        markSent(pendingEvents)
                                        cleanSentEvents()
                                        Timber.d("BATCH_SEND_EVENTS finished")
                                    }
                            }
                    }
                }, { it.close() })
            }
        }

    interface Dependencies {
        val analyticsUrlProvider: AnalyticsUrlProvider
        val retrofit: Retrofit
        val analyticsDbHelper: AnalyticsDbHelper
        val analyticsPacketFactory: AnalyticsPacket.Factory
    }

    interface Api {
        @POST
        fun send(@Url url: String, @Body packet: AnalyticsPacket): Completable
    }

    class Factory(
        private val workManager: WorkManager,
    ) {
        constructor(application: Application) : this(
            workManager = WorkManager.getInstance(application),
        )

        /**
         * Each call drops any queued run under the same name and schedules a fresh one, so bursts
         * of calls collapse into one upload. Calls at 0 s and 10 s leave one run starting no
         * earlier than 25 s, and only while a network is connected.
         */
        fun enqueueUniqueWork() {
            val workRequest = OneTimeWorkRequest
                .Builder(SendBatchEventsRxWorker::class.java)
                .setInitialDelay(BATCH_SEND_WORK_INITIAL_DELAY_IN_SECS, TimeUnit.SECONDS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    BATCH_SEND_WORK_BACK_OFF_DELAY_IN_MILLIS,
                    TimeUnit.MILLISECONDS
                )
                .build()

            workManager.cancelUniqueWork(ANALYTICS_BATCH_SUBMISSION_WORK_NAME)
            workManager.enqueueUniqueWork(
                ANALYTICS_BATCH_SUBMISSION_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

            Timber.d("enqueueUniqueWork($ANALYTICS_BATCH_SUBMISSION_WORK_NAME, $workRequest)")
        }

        private companion object {
            const val ANALYTICS_BATCH_SUBMISSION_WORK_NAME = "BATCH_SEND_EVENTS"
            const val BATCH_SEND_WORK_INITIAL_DELAY_IN_SECS = 15L
            const val BATCH_SEND_WORK_BACK_OFF_DELAY_IN_MILLIS = 10000L
        }
    }
}
