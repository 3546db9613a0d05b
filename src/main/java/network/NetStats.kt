/*
 * Takes a one-time snapshot of the connection type and this app's traffic counters, formatted for
 * a debug line.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.TrafficStats

/**
 * The device's network as the broadcast screen's debug line shows it: its type and the bytes this
 * app has sent and received.
 */
data class NetStats(val type: String, val sentBytes: Long, val receivedBytes: Long) {

    /**
     * Integer division rounds down to whole kilobytes, so 1536 bytes shows as 1 KB.
     */
    override fun toString() = "$type sent ${sentBytes / 1024} KB received ${receivedBytes / 1024} KB"

    companion object {
        fun of(context: Context): NetStats {
            // A missing service or no active network reads as offline.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val uid = context.applicationInfo.uid
            // Both counters are read for this app's uid, so traffic of other apps is not counted.
            return NetStats(
                manager?.activeNetworkInfo?.typeName ?: "offline",
                TrafficStats.getUidTxBytes(uid),
                TrafficStats.getUidRxBytes(uid),
            )
        }
    }
}
