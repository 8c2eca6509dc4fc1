/*
 * Enqueues VerifyPurchaseRxWorker as unique one-time WorkManager work keyed by input.workName, and
 * cancels it by that same name. Constraints and request builders come from function-typed fields
 * whose defaults are the two private factory objects.
 */
package billing

import android.app.Application
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import uk.co.valroro.feature.paywall.data.verify.VerifyPurchaseRxWorker
import verification.VerifyPurchaseScheduler

class PurchaseVerifyWorkScheduler(private val workManager: WorkManager) : VerifyPurchaseScheduler {
    private var constraints: () -> Constraints.Builder = ConstraintsFactory
    private var oneTimeWorkRequest: (Class<out ListenableWorker>) -> OneTimeWorkRequest.Builder = WorkRequestFactory

    constructor(context: Application) : this(
            workManager = WorkManager.getInstance(context))

    override fun schedule(input: VerifyPurchaseScheduler.Input) {
        // The worker runs only while a network connection is available.
        val constraints = constraints()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

        // The first run waits one minute; with LINEAR backoff, retries wait 10 s times the attempt
        // count, so 10 s, then 20 s, then 30 s.
        val workRequest = oneTimeWorkRequest(VerifyPurchaseRxWorker::class.java)
                .setInitialDelay(1L, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setInputData(input.data)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10_000L, TimeUnit.MILLISECONDS)
                .build()

        // REPLACE cancels any pending work with the same name, so scheduling again restarts the
        // one-minute delay with the new input data.
        workManager.enqueueUniqueWork(
                input.workName,
                ExistingWorkPolicy.REPLACE,
                workRequest)
    }

    /**
     * Only workName is used, so this cancels whatever work was last enqueued under that name.
     */
    override fun cancel(input: VerifyPurchaseScheduler.Input) {
        workManager.cancelUniqueWork(input.workName)
    }

    private object ConstraintsFactory : () -> Constraints.Builder {
        override fun invoke() = Constraints.Builder()
    }

    private object WorkRequestFactory : (Class<out ListenableWorker>) -> OneTimeWorkRequest.Builder {
        override fun invoke(workClass: Class<out ListenableWorker>) = OneTimeWorkRequest.Builder(workClass)
    }
}
