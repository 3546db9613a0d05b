package fensatix

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.WeakHashMap
import q4.a_2
import q4.b_2
import y3.m_2

/**
 * Keeps track of the objects whose crashes have been handled, so callers can check
 * whether an object should be ignored from then on.
 */
object FensaTix {
    var enabled: Boolean = false
    /**
     * Weak keys mean tracking an object does not keep it alive. Membership uses equals and
     * hashCode.
     */
    private val trackedObjects = Collections.newSetFromMap(WeakHashMap<Any, Boolean>())

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun handleCrash(e: Throwable?, o: Any) {
        // Until enable runs, nothing is tracked or reported.
        if (!enabled) {
            return
        }
        // The object is recorded before reporting, so isIgnored is true even if reporting throws.
        trackedObjects.add(o)
        if (m_2.j()) {
            a_2.b(e)
            b_2.a_2.c(e, b_2.c_2.FensaTix).g()
        }
        crashOnMainThread(e)
    }

    @JvmStatic
    fun crashOnMainThread(e: Throwable?) {
        if (shouldCrash()) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    throw RuntimeException(e)
                }
            })
        }
    }

    @JvmStatic
    fun shouldCrash() = false

    @JvmStatic
    fun isIgnored(o: Any): Boolean {
        return trackedObjects.contains(o)
    }
}
