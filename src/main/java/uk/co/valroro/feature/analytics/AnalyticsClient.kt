/*
 * Stores each event in the database first, then asks the worker factory to enqueue its unique
 * work.
 */
package uk.co.valroro.feature.analytics

import timber.log.Timber

class AnalyticsClient(
    private val database: AnalyticsDbHelper,
    private val workerFactory: SendBatchEventsRxWorker.Factory
) {
    fun send(event: AnalyticsEvent) {
        Timber.d("sending $event")
        database.addEvent(event)
        workerFactory.enqueueUniqueWork()
    }
}
