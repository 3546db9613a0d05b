/*
 * Answers one question, whether the active network is connected, through an instance, the
 * companion or Util; every route ends in isConnected(Context), so isOnline and isConnected always
 * agree.
 */
package redirect

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a usable network connection.
 */
class Connectivity(private val context: Context) {

    fun isOnline(): Boolean = isOnline(context)

    fun isConnected(): Boolean = isConnected(context)

    companion object {

        /**
         * True when the active network is connected; false without one.
         */
        @JvmStatic
        fun isConnected(context: Context): Boolean {
            // A missing ConnectivityManager or no active network gives false rather than an
            // exception.
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }

        @JvmStatic
        fun isOnline(context: Context): Boolean = isConnected(context)
    }

    object Util {
        @JvmStatic
        fun isOnline(context: Context): Boolean = Connectivity.isOnline(context)
    }
}
