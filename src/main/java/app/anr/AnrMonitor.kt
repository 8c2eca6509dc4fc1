/*
 * Polls the system every 500 ms for processes in an error state. A not-responding entry for this
 * app's uid becomes a crash report built from the main thread's stack. start schedules pollTask on
 * a single-thread executor, and each run fetches the ActivityManager and hands it to
 * checkProcessErrors. The shared lastReport string holds the last stack sent, so a hang whose
 * stack stays the same across polls yields one report. Every entry point first asks CrashShield
 * whether this class is disabled and passes any Throwable to CrashShield.handleCrash.
 */
package app.anr

import android.app.ActivityManager
import android.os.Looper
import android.os.Process
import crashreport.CrashReport
import crashreport.CrashReportUtils
import crashshield.CrashShield
import app.graphrequest.AppLinkHelper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object AnrMonitor {
    private val myUid: Int
    private val executor: ScheduledExecutorService
    private val pollTask: Runnable
    /**
     * Starts empty, so the first non-empty stack trace counts as new.
     */
    private var lastReport: String

    private fun pollAnr() {
        if (CrashShield.isDisabled(AnrMonitor::class.java)) {
            return
        }
        try {
            // An Exception here, such as a failed cast, is ignored; other Throwables go to
            // CrashShield.
            val systemService = AppLinkHelper.getApplicationContext().getSystemService("activity")
            checkProcessErrors(systemService as ActivityManager)
        } catch (e: Exception) {
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrMonitor::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(activityManager: ActivityManager?) {
        if (CrashShield.isDisabled(AnrMonitor::class.java)) {
            return
        }
        try {
            if (activityManager == null) {
                return
            }
            val processesInErrorState = activityManager.processesInErrorState
            if (processesInErrorState != null) {
                for (errorInfo in processesInErrorState) {
                    // condition 2 is ProcessErrorStateInfo.NOT_RESPONDING
                    if (errorInfo.condition == 2 && errorInfo.uid == myUid) {
                        val thread = Looper.getMainLooper().thread
                        val stackTrace = CrashReportUtils.getStackTrace(thread)
                        // An unchanged stack means the same hang seen on a later poll, so it is
                        // skipped. For example, a freeze whose stack stays the same over four
                        // polls sends one report.
                        if (stackTrace != lastReport && CrashReportUtils.isReportableThread(thread)) {
                            lastReport = stackTrace
                            CrashReport.Factory.create(errorInfo.shortMsg, stackTrace).send()
                        }
                    }
                }
            }
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrMonitor::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.isDisabled(AnrMonitor::class.java)) {
            return
        }
        try {
            // There is no initial delay, then the task runs every 500 ms. Calling this twice would
            // schedule two tasks; AnrWatchdog.startOnce guards against that with its started flag.
            executor.scheduleAtFixedRate(pollTask, 0L, 500L, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrMonitor::class.java)
        }
    }

    /**
     * Runs on first access to the object and assigns every property before start can schedule
     * pollTask.
     */
    init {
        myUid = Process.myUid()
        executor = Executors.newSingleThreadScheduledExecutor()
        lastReport = ""
        pollTask = Runnable { pollAnr() }
    }
}
