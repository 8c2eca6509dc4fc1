/*
 * createWorker always returns null, which makes WorkManager fall back to building each worker by
 * reflection from its class name, through its (Context, WorkerParameters) constructor.
 */
package workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters

/**
 * The app's workers take their services from the application component themselves, so WorkManager
 * builds each of them by its class name.
 */
class IDiscipleWorkerFactory : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? = null
}
