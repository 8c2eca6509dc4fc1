// Stand-in for androidx.work:work-rxjava2 (RxWorker), which the registry here does not serve: a worker
// whose work is the Single that createWork() returns, run on the worker's background executor.
package androidx.work

import android.content.Context
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class RxWorker(appContext: Context, workerParams: WorkerParameters) : ListenableWorker(appContext, workerParams) {

    private var running: Disposable? = null

    abstract fun createWork(): Single<Result>

    protected open fun getBackgroundScheduler(): Scheduler = Schedulers.from(backgroundExecutor)

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        val work = createWork()
            .subscribeOn(getBackgroundScheduler())
            .subscribe({ future.set(it) }, { future.setException(it) })
        running = work
        future.addListener({ if (future.isCancelled) work.dispose() }, Runnable::run)
        return future
    }

    override fun onStopped() {
        running?.dispose()
    }
}
