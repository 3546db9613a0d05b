/*
 * Uploads stored ANR reports once per process and then starts live ANR polling. sendAnrReports
 * runs its body only on its first call. It collects stored reports when reporting is enabled, then
 * calls AnrMonitor.schedule whether or not reporting is enabled. collectAnrReports loads every
 * crash file and keeps the valid reports. It orders them with CrashLogger.compareTo and sends the
 * first five under the name anr_reports.
 */
package anr

import ah.a_2
import ah.b_2
import com.facebook.GraphRequest
import fensatix.FensaTix
import instrument.CrashFiles
import instrument.CrashLogger
import sdk.FeatureFlags
import util.Platform
import y3.r_2
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportSender {
    private val sentFlag = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun sendAnrReports() {
        if (FensaTix.isIgnored(AnrReportSender::class.java)) return
        try {
            // getAndSet marks the body as run before any work starts, so a failure later in the
            // body is not retried by a second call.
            if (sentFlag.getAndSet(true)) return

            if (FeatureFlags.isReportingEnabled()) {
                collectAnrReports()
            }
            AnrMonitor.schedule()
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, AnrReportSender::class.java)
        }
    }

    @JvmStatic
    fun collectAnrReports() {
        if (FensaTix.isIgnored(AnrReportSender::class.java)) return
        try {
            if (Platform.isRestricted()) return
            var validReports: MutableList<CrashLogger> = mutableListOf()
            for (file in CrashFiles.getCrashFiles()) {
                validReports.add(CrashLogger.Builder.fromFile(file))
            }

            // Reports that fail isValid are removed before sorting, so they never take one of the
            // five places.
            validReports = validReports.filter(CrashLogger::isValid).toMutableList()
            val elementComparator: Comparator<CrashLogger> = ReportComparator
            val sorted: List<CrashLogger> = validReports.sortedWith(elementComparator)

            val reportsToSend = a_2()
            // At most five reports are sent. With 8 valid reports, subList(0, min(8, 5)) takes
            // indices 0 to 4. With 3 reports, all three are sent.
            for (report in sorted.subList(0, min(sorted.size, 5))) {
                reportsToSend.C(report)
            }
            CrashFiles.sendReports("anr_reports", reportsToSend, object : GraphRequest.b_2 {
                override fun b(response: r_2) {
                    try {
                        // Reports are marked sent only when the response carries no error and its
                        // body has success equal to true. Otherwise none are marked. Exceptions of
                        // type b_2 raised while reading the response are dropped.
                        if (response.b() == null &&
                            response.d()
                                ?.e("success") == true) {
                            for (report in sorted) {
                                report.markSent()
                            }
                        }
                    } catch (e: b_2) {

                    }
                }
            })
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, AnrReportSender::class.java)
        }
    }

    /**
     * Delegates to CrashLogger's own compareTo, so that ordering alone decides which five reports
     * are sent.
     */
    private object ReportComparator: Comparator<CrashLogger> {
        override fun compare(first: CrashLogger, second: CrashLogger): Int =
            first.compareTo(second)

    }
}
