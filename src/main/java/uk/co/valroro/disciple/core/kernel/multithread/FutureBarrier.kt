/*
 * Lets threads block until another thread publishes a value or an error, sharing one lock and
 * condition between the waiting get calls and the completing setResult, setError and cancel calls.
 * Each completer marks the barrier done and wakes every waiter. get then returns the stored result
 * only when no error is set and the result is non-null, and otherwise throws a RuntimeException
 * wrapping the error.
 */
package uk.co.valroro.disciple.core.kernel.multithread

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class FutureBarrier<T : Any?> : Future<T> {

    val lock = ReentrantLock()
    private val cond = lock.newCondition()
    private var done: Boolean = false
    private var result: T? = null
    private var error: Throwable? = null

    override fun isCancelled() = false
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        doWithLock(lock) {
            done = true
            cond.signalAll()
        }
        return true
    }

    override fun isDone() = done

    @Throws(InterruptedException::class)
    override fun get(): T {
        doWithLock(lock) {
            // Loops so that a spurious wakeup cannot end the wait before a completer has set done.
            while (!done) cond.await()
        }
        if (error == null && result != null) {
            return result as T
        } else {
            throw RuntimeException(error)
        }
    }

    @Throws(InterruptedException::class)
    override fun get(timeout: Long,
                     unit: TimeUnit): T {
        doWithLock(lock) {
            // Waits at most once for the timeout; if time runs out first, the check below finds no
            // result and throws.
            if (!done) cond.await(timeout,
                unit)
        }
        if (error == null && result != null) {
            return result as T
        } else {
            throw RuntimeException(error)
        }
    }

    fun setError(error: Throwable) {
        doWithLock(lock) {
            done = true
            this.error = error
            cond.signalAll()
        }
    }

    fun setResult(result: T) {
        doWithLock(lock) {
            done = true
            this.result = result
            cond.signalAll()
        }
    }
}
