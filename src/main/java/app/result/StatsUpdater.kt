/*
 * start schedules a runnable on the main looper. Every period it reads the transmitted-byte
 * counter of this app's uid, posts the bytes sent since its last read as a rate and reschedules
 * itself. An ON_DESTROY observer removes the pending run, which ends the loop.
 */
package app.result

import android.net.TrafficStats
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import network.BandwidthSubject
import java.util.concurrent.TimeUnit

/**
 * Samples the app's upload rate once a period while the owner lives, and posts it in kbps to
 * BandwidthSubject.
 */
object StatsUpdater {

    fun start(owner: LifecycleOwner, period: Long, unit: TimeUnit) {
        val handler = Handler(Looper.getMainLooper())
        // period must convert to at least 1 ms; 0 would make the rate's division throw.
        val periodMillis = unit.toMillis(period)
        val uid = android.os.Process.myUid()
        val sample = object : Runnable {
            var lastSent = TrafficStats.getUidTxBytes(uid)

            override fun run() {
                val sent = TrafficStats.getUidTxBytes(uid)
                // Unsupported counters read as negative, which counts as nothing sent.
                val delta = if (sent >= 0 && lastSent >= 0) sent - lastSent else 0
                lastSent = sent
                // Whole-number kbps: with a 1000 ms period, 128000 bytes give 128000*8/1024 =
                // 1000, then *1000/1000 = 1000; fewer than 128 bytes give 0.
                BandwidthSubject.post(delta * 8 / 1024 * 1000 / periodMillis)
                handler.postDelayed(this, periodMillis)
            }
        }
        handler.postDelayed(sample, periodMillis)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) handler.removeCallbacks(sample)
        })
    }
}
