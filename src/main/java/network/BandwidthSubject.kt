/*
 * A process-wide holder that hands each upload-rate sample to LiveData observers.
 */
package network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The device's measured upload rate in kbps, as StatsUpdater samples it while a broadcast screen
 * runs.
 */
object BandwidthSubject {
    private val kbps = MutableLiveData<Long>()

    fun kbps(): LiveData<Long> = kbps

    /**
     * postValue works from any thread; observers get only the latest value.
     */
    fun post(kbps: Long) = this.kbps.postValue(kbps)
}
