/*
 * Exposes read-only LiveData, while writes go through the overridable setValue, which must run on
 * the main thread.
 */
package app.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as ValueLiveData

open class LiveValue<T> {
    private val liveData = ValueLiveData<T>()

    fun getLiveData(): LiveData<T> = liveData

    open fun setValue(value: T) {
        liveData.setValue(value)
    }
}
