/*
 * Sends saved ANR reports once and then starts live monitoring. startOnce runs a single time per
 * process, gated by the started flag. It calls sendReports when AppLinkHelper allows ANR
 * reporting, then calls AnrMonitor.start. sendReports loads every report file, drops invalid ones,
 * sorts the rest with compareReports and uploads at most five as "anr_reports". On a successful
 * response it calls upload on the reports. Each method checks CrashShield first and routes
 * Throwables to it.
 */
package app.anr

import crashreport.CrashReport
import crashreport.CrashReportUtils
import crashshield.CrashShield
import flags.FeatureFlags
import app.graphrequest.AppLinkHelper
import app.graphrequest.RequestResponse
import meta.MetaException
import meta.ReportArray
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrWatchdog {
    private val started: AtomicBoolean = AtomicBoolean(false)

    @JvmStatic
    fun sendReports() {
        if (CrashShield.isDisabled(AnrWatchdog::class.java)) {
            return
        }
        try {
            // With feature flags off, no report file is read or sent.
            if (FeatureFlags.isDisabled()) {
                return
            }
            val reportFiles = CrashReportUtils.getReportFiles()
            val allReports = ArrayList<CrashReport>(reportFiles.size)
            val fileIterator = reportFiles.iterator()
            while (fileIterator.hasNext()) {
                allReports.add(CrashReport.Factory.fromFile(fileIterator.next()))
            }
            val filteredReports = ArrayList<CrashReport>()
            allReports.forEach { crashReport ->
                if (crashReport.isValid()) {
                    filteredReports.add(crashReport)
                }
            }
            // compareReports falls back to 0, so a failing comparison leaves that pair's order to
            // the sort instead of aborting it.
            val validReports = filteredReports.sortedWith(Comparator { first: CrashReport, second: CrashReport ->
                compareReports(first, second)
            })
            val reportArray = ReportArray()
            // Caps the batch at five. With 8 valid reports, indexes 0 to 4 are sent; with 3, all
            // three are sent.
            for (i in 0 until min(validReports.size, 5)) {
                reportArray.add(validReports[i])
            }
            CrashReportUtils.uploadReports("anr_reports", reportArray) { response: RequestResponse ->
                if (CrashShield.isDisabled(AnrWatchdog::class.java)) {
                    return@uploadReports
                }
                try {
                    try {
                        val error = response.error
                        if (error == null) {
                            val json = response.json
                            // A missing JSON body makes this comparison null rather than true, so
                            // nothing is marked. Only an explicit success of true proceeds.
                            if (json?.getBoolean("success") == true) {
                                val iterator = validReports.iterator()
                                while (iterator.hasNext()) {
                                    (iterator.next() as CrashReport).upload()
                                }
                            }
                        }
                    } catch (e: MetaException) {
                    }
                } catch (throwable: Throwable) {
                    CrashShield.handleCrash(throwable, AnrWatchdog::class.java)
                }
            }
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrWatchdog::class.java)
        }
    }

    private fun compareReports(report: CrashReport, other: CrashReport): Int {
        if (CrashShield.isDisabled(AnrWatchdog::class.java)) {
            return 0
        }
        return try {
            report.compareWith(other)
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrWatchdog::class.java)
            0
        }
    }

    @JvmStatic
    @Synchronized
    fun startOnce() {
        if (CrashShield.isDisabled(AnrWatchdog::class.java)) {
            return
        }
        try {
            // getAndSet returns the old value. The first caller sees false and continues; every
            // later caller sees true and returns, even if the first call failed after this point.
            if (started.getAndSet(true)) {
                return
            }
            if (AppLinkHelper.isAnrReportingEnabled()) {
                sendReports()
            }
            AnrMonitor.start()
        } catch (throwable: Throwable) {
            CrashShield.handleCrash(throwable, AnrWatchdog::class.java)
        }
    }
}
