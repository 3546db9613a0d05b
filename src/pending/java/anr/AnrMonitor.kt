/*
 * Polls the system for this app's not-responding processes and sends one report for each new
 * main-thread description. schedule starts a single background thread that runs AnrCheckTask every
 * 500 ms, starting at once. The task gets the ActivityManager from the application context and
 * hands it to checkAnrState, which filters processes in error state and builds and sends a
 * CrashLogger report. When checks run through schedule they run one at a time on that thread, and
 * lastThreadName carries state between runs. Every entry point first asks FensaTix whether it is
 * ignored and hands any caught Throwable to FensaTix.handleCrash.
 */
package anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import fensatix.FensaTix
import instrument.CrashFiles
import instrument.CrashLogger
import sdk.FeatureFlags
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object AnrMonitor {

    private val uid: Int = Process.myUid()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    // last reported main thread description, so the same ANR is not reported twice
    private var lastThreadName = ""

    private val anrCheckRunnable: Runnable = AnrCheckTask

    @JvmStatic
    fun schedule() {
        if (FensaTix.isIgnored(AnrMonitor::class.java)) return
        try {
            // Each call to schedule adds another periodic task on the same thread. run catches
            // every Throwable, which keeps an escaping exception from cancelling later runs of the
            // fixed-rate task.
            scheduler.scheduleAtFixedRate(
                anrCheckRunnable,
                0,
                500,
                TimeUnit.MILLISECONDS
            )
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, AnrMonitor::class.java)
        }
    }

    @JvmStatic
    fun checkAnrState(am: ActivityManager?) {
        if (FensaTix.isIgnored(AnrMonitor::class.java)) return
        try {
            if (am != null) {
                // The list is null when no process is in an error state, so the null check covers
                // the usual case.
                val procs = am.processesInErrorState
                if (procs != null) {
                    for (proc in procs) {
                        // condition 2: the process is not responding
                        if (proc.condition == 2 &&
                            proc.uid == uid
                        ) {
                            // The report describes the main thread, not the scheduler thread that
                            // this check runs on.
                            val thread = Looper.getMainLooper().thread
                            val threadName = CrashFiles.describeThread(thread)
                            // While the description stays the same across polls, nothing more is
                            // sent. Threads that CrashFiles.isRelevantThread rejects neither send
                            // a report nor update lastThreadName.
                            if (threadName != lastThreadName && CrashFiles.isRelevantThread(thread)) {
                                lastThreadName = threadName
                                CrashLogger.Builder.create(proc.shortMsg, threadName).send()
                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, AnrMonitor::class.java)
        }
    }

    object AnrCheckTask : Runnable {
        override fun run() {
            if (FensaTix.isIgnored(this)) return
            try {
                // An Exception here, such as a failed cast, is dropped with no report. Only other
                // Throwables reach FensaTix.
                val am =
                    FeatureFlags.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                checkAnrState(am)
            } catch (e: Exception) {
                // ignore
            } catch (t: Throwable) {
                FensaTix.handleCrash(t, this)
            }
        }
    }
}
